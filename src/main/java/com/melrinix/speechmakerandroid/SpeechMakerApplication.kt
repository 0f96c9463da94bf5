/*
 * Holds the app-wide database, repositories and billing as lazily built properties, so each is
 * created on first access and then shared. At startup it launches one background coroutine that
 * records the first launch and then runs the legacy data migrator against the same DAOs and
 * preferences.
 */
package com.melrinix.speechmakerandroid

import android.app.Application
import com.melrinix.speechmakerandroid.billing.BillingRepository
import com.melrinix.speechmakerandroid.data.db.SpeechDatabase
import com.melrinix.speechmakerandroid.data.migration.LegacyDataMigrator
import com.melrinix.speechmakerandroid.data.preferences.UserPreferencesRepository
import com.melrinix.speechmakerandroid.data.repository.SpeechRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SpeechMakerApplication : Application() {

    /**
     * SupervisorJob keeps a failure in one launched coroutine from cancelling the whole scope;
     * Main is only the default, since onCreate switches to IO.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val database: SpeechDatabase by lazy { SpeechDatabase.getInstance(this) }
    
    val repository: SpeechRepository by lazy {
        SpeechRepository(
            database.speechDao(),
            database.recordingDao(),
            database.audienceFeedbackDao()
        )
    }

    val preferencesRepository: UserPreferencesRepository by lazy {
        UserPreferencesRepository(this)
    }

    val billingRepository: BillingRepository by lazy {
        BillingRepository.invoke(this, preferencesRepository)
    }

    override fun onCreate() {
        super.onCreate()

        // Store first launch date and run migrations on IO thread
        applicationScope.launch(Dispatchers.IO) {
            // Recorded before migration in the same coroutine, so the two steps run one after the
            // other rather than concurrently.
            preferencesRepository.ensureFirstLaunchRecorded()
            val migrator = LegacyDataMigrator(
                this@SpeechMakerApplication,
                database.speechDao(),
                database.recordingDao(),
                preferencesRepository
            )
            migrator.checkAndMigrate()
        }
    }
}
