/*
 * Stores, clears and streams audience feedback rows in the SQLite table audience_feedback through
 * Room. The two writes run through CoroutinesRoom.execute, each inside its own transaction, and
 * suspend on the caller's Continuation until they finish. The two reads bind their query once and
 * pass it to CoroutinesRoom.createFlow, which runs the mapping callable again whenever
 * audience_feedback is invalidated, so collectors get a fresh list after each change. Both reads
 * map cursor rows to AudienceFeedbackEntity with the same column-by-column code. The single
 * RoomDatabase given to the constructor is shared by the insert adapter, the reusable delete
 * statement and every query.
 */
package com.melrinix.speechmakerandroid.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Holds no mutable state of its own, only the database and two statement helpers built once in the
 * constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AudienceFeedbackDao_Impl implements AudienceFeedbackDao {
  // Every transaction, query and table-invalidation subscription in this class goes through this
  // database.
  private final RoomDatabase __db;

  // Produces the INSERT OR REPLACE SQL and copies one entity's fields into its placeholders.
  private final EntityInsertionAdapter<AudienceFeedbackEntity> __insertionAdapterOfAudienceFeedbackEntity;

  // One compiled DELETE that is acquired and released around each call rather than rebuilt each
  // time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeedbackForSpeech;

  // Only builds the helpers and runs no SQL, so constructing this object does not touch the
  // database file.
  public AudienceFeedbackDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudienceFeedbackEntity = new EntityInsertionAdapter<AudienceFeedbackEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. For example,
        // an entity with id 0 becomes a new row, while an entity with id 7 replaces any existing
        // row 7 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `audience_feedback` (`id`,`speechId`,`recordingId`,`reviewerName`,`feedbackType`,`reactionType`,`timestampSeconds`,`clarityScore`,`engagementScore`,`pacingScore`,`eyeContactScore`,`comment`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AudienceFeedbackEntity entity) {
        // Placeholder indexes must follow the column order in createQuery: 1 is id, 2 speechId, 3
        // recordingId, on through 13 for createdAt.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getSpeechId());
        // recordingId is a nullable Long, so SQL NULL is bound explicitly instead of unboxing a
        // null.
        if (entity.getRecordingId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getRecordingId());
        }
        statement.bindString(4, entity.getReviewerName());
        statement.bindString(5, entity.getFeedbackType());
        // reactionType is the other nullable column and gets the same NULL handling.
        if (entity.getReactionType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getReactionType());
        }
        // The timestamp and the four scores are bound with bindLong, and the reads below read them
        // back with getInt.
        statement.bindLong(7, entity.getTimestampSeconds());
        statement.bindLong(8, entity.getClarityScore());
        statement.bindLong(9, entity.getEngagementScore());
        statement.bindLong(10, entity.getPacingScore());
        statement.bindLong(11, entity.getEyeContactScore());
        statement.bindString(12, entity.getComment());
        statement.bindLong(13, entity.getCreatedAt());
      }
    };
    this.__preparedStmtOfDeleteFeedbackForSpeech = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The single ? is bound with the speech id on each call, after acquire.
        final String _query = "DELETE FROM audience_feedback WHERE speechId = ?";
        return _query;
      }
    };
  }

  // Resolves to the rowid that insertAndReturnId reports for the row written. The true flag marks
  // this as work that runs in a transaction.
  @Override
  public Object insertFeedback(final AudienceFeedbackEntity feedback,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // setTransactionSuccessful must run before endTransaction to commit. If the insert throws,
        // endTransaction runs without it and the write rolls back.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfAudienceFeedbackEntity.insertAndReturnId(feedback);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes every feedback row for the given speech. If no row matches, nothing changes and the
  // call still completes with Unit.
  @Override
  public Object deleteFeedbackForSpeech(final long speechId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction opens. The outer finally
        // releases it even when the delete or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeedbackForSpeech.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, speechId);
        try {
          __db.beginTransaction();
          try {
            // The count of deleted rows that executeUpdateDelete returns is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteFeedbackForSpeech.release(_stmt);
        }
      }
    }, $completion);
  }

  // Emits the speech's feedback newest first, ordered by createdAt descending, and emits again
  // after any change to audience_feedback.
  @Override
  public Flow<List<AudienceFeedbackEntity>> getFeedbackForSpeech(final long speechId) {
    final String _sql = "SELECT * FROM audience_feedback WHERE speechId = ? ORDER BY createdAt DESC";
    // The query is built and bound once, when the Flow is created, and the same statement serves
    // every re-run of the callable below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, speechId);
    // The table array tells Room which invalidations trigger a new query. The false flag means the
    // read is not wrapped in a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"audience_feedback"}, new Callable<List<AudienceFeedbackEntity>>() {
      @Override
      @NonNull
      public List<AudienceFeedbackEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, and a missing column throws
          // instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSpeechId = CursorUtil.getColumnIndexOrThrow(_cursor, "speechId");
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingId");
          final int _cursorIndexOfReviewerName = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewerName");
          final int _cursorIndexOfFeedbackType = CursorUtil.getColumnIndexOrThrow(_cursor, "feedbackType");
          final int _cursorIndexOfReactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "reactionType");
          final int _cursorIndexOfTimestampSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampSeconds");
          final int _cursorIndexOfClarityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "clarityScore");
          final int _cursorIndexOfEngagementScore = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementScore");
          final int _cursorIndexOfPacingScore = CursorUtil.getColumnIndexOrThrow(_cursor, "pacingScore");
          final int _cursorIndexOfEyeContactScore = CursorUtil.getColumnIndexOrThrow(_cursor, "eyeContactScore");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // The list is sized to the row count, so an empty result gives an empty list rather than
          // null.
          final List<AudienceFeedbackEntity> _result = new ArrayList<AudienceFeedbackEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AudienceFeedbackEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSpeechId;
            _tmpSpeechId = _cursor.getLong(_cursorIndexOfSpeechId);
            final Long _tmpRecordingId;
            // isNull is checked first because Cursor.getLong returns 0 for NULL, which would turn
            // "no recording" into recording 0.
            if (_cursor.isNull(_cursorIndexOfRecordingId)) {
              _tmpRecordingId = null;
            } else {
              _tmpRecordingId = _cursor.getLong(_cursorIndexOfRecordingId);
            }
            final String _tmpReviewerName;
            _tmpReviewerName = _cursor.getString(_cursorIndexOfReviewerName);
            final String _tmpFeedbackType;
            _tmpFeedbackType = _cursor.getString(_cursorIndexOfFeedbackType);
            final String _tmpReactionType;
            if (_cursor.isNull(_cursorIndexOfReactionType)) {
              _tmpReactionType = null;
            } else {
              _tmpReactionType = _cursor.getString(_cursorIndexOfReactionType);
            }
            final int _tmpTimestampSeconds;
            // getInt narrows the stored value to int, matching the int fields the entity
            // constructor takes.
            _tmpTimestampSeconds = _cursor.getInt(_cursorIndexOfTimestampSeconds);
            final int _tmpClarityScore;
            _tmpClarityScore = _cursor.getInt(_cursorIndexOfClarityScore);
            final int _tmpEngagementScore;
            _tmpEngagementScore = _cursor.getInt(_cursorIndexOfEngagementScore);
            final int _tmpPacingScore;
            _tmpPacingScore = _cursor.getInt(_cursorIndexOfPacingScore);
            final int _tmpEyeContactScore;
            _tmpEyeContactScore = _cursor.getInt(_cursorIndexOfEyeContactScore);
            final String _tmpComment;
            _tmpComment = _cursor.getString(_cursorIndexOfComment);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new AudienceFeedbackEntity(_tmpId,_tmpSpeechId,_tmpRecordingId,_tmpReviewerName,_tmpFeedbackType,_tmpReactionType,_tmpTimestampSeconds,_tmpClarityScore,_tmpEngagementScore,_tmpPacingScore,_tmpEyeContactScore,_tmpComment,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when mapping a row throws.
          _cursor.close();
        }
      }

      // The shared query is released only when this callable is finalized, since every emission
      // reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the recording's feedback ordered by timestampSeconds ascending. Rows whose recordingId
  // is NULL never match, because NULL = ? is not true in SQL.
  @Override
  public Flow<List<AudienceFeedbackEntity>> getFeedbackForRecording(final long recordingId) {
    final String _sql = "SELECT * FROM audience_feedback WHERE recordingId = ? ORDER BY timestampSeconds ASC";
    // As with the speech query, the statement is bound once and reused for each emission.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, recordingId);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"audience_feedback"}, new Callable<List<AudienceFeedbackEntity>>() {
      @Override
      @NonNull
      public List<AudienceFeedbackEntity> call() throws Exception {
        // The row mapping below is the same as in getFeedbackForSpeech, including the null checks
        // on recordingId and reactionType.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSpeechId = CursorUtil.getColumnIndexOrThrow(_cursor, "speechId");
          final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordingId");
          final int _cursorIndexOfReviewerName = CursorUtil.getColumnIndexOrThrow(_cursor, "reviewerName");
          final int _cursorIndexOfFeedbackType = CursorUtil.getColumnIndexOrThrow(_cursor, "feedbackType");
          final int _cursorIndexOfReactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "reactionType");
          final int _cursorIndexOfTimestampSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "timestampSeconds");
          final int _cursorIndexOfClarityScore = CursorUtil.getColumnIndexOrThrow(_cursor, "clarityScore");
          final int _cursorIndexOfEngagementScore = CursorUtil.getColumnIndexOrThrow(_cursor, "engagementScore");
          final int _cursorIndexOfPacingScore = CursorUtil.getColumnIndexOrThrow(_cursor, "pacingScore");
          final int _cursorIndexOfEyeContactScore = CursorUtil.getColumnIndexOrThrow(_cursor, "eyeContactScore");
          final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final List<AudienceFeedbackEntity> _result = new ArrayList<AudienceFeedbackEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AudienceFeedbackEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSpeechId;
            _tmpSpeechId = _cursor.getLong(_cursorIndexOfSpeechId);
            final Long _tmpRecordingId;
            if (_cursor.isNull(_cursorIndexOfRecordingId)) {
              _tmpRecordingId = null;
            } else {
              _tmpRecordingId = _cursor.getLong(_cursorIndexOfRecordingId);
            }
            final String _tmpReviewerName;
            _tmpReviewerName = _cursor.getString(_cursorIndexOfReviewerName);
            final String _tmpFeedbackType;
            _tmpFeedbackType = _cursor.getString(_cursorIndexOfFeedbackType);
            final String _tmpReactionType;
            if (_cursor.isNull(_cursorIndexOfReactionType)) {
              _tmpReactionType = null;
            } else {
              _tmpReactionType = _cursor.getString(_cursorIndexOfReactionType);
            }
            final int _tmpTimestampSeconds;
            _tmpTimestampSeconds = _cursor.getInt(_cursorIndexOfTimestampSeconds);
            final int _tmpClarityScore;
            _tmpClarityScore = _cursor.getInt(_cursorIndexOfClarityScore);
            final int _tmpEngagementScore;
            _tmpEngagementScore = _cursor.getInt(_cursorIndexOfEngagementScore);
            final int _tmpPacingScore;
            _tmpPacingScore = _cursor.getInt(_cursorIndexOfPacingScore);
            final int _tmpEyeContactScore;
            _tmpEyeContactScore = _cursor.getInt(_cursorIndexOfEyeContactScore);
            final String _tmpComment;
            _tmpComment = _cursor.getString(_cursorIndexOfComment);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item = new AudienceFeedbackEntity(_tmpId,_tmpSpeechId,_tmpRecordingId,_tmpReviewerName,_tmpFeedbackType,_tmpReactionType,_tmpTimestampSeconds,_tmpClarityScore,_tmpEngagementScore,_tmpPacingScore,_tmpEyeContactScore,_tmpComment,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty list because every column maps directly to a long, int, Long or String, so no
  // type converters are involved.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
