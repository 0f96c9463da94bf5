package com.melrinix.speechmakerandroid;

public final class R {
  private R() {}

  public static final class color {
    public static int activity_backupground_color = 2131099675;
    public static int black = 2131099682;
    public static int blue = 2131099683;
    public static int color_adjectives = 2131099698;
    public static int color_adverbs = 2131099699;
    public static int color_conjunctions = 2131099700;
    public static int color_interjections = 2131099701;
    public static int color_nouns = 2131099702;
    public static int color_prepositions = 2131099703;
    public static int color_pronouns = 2131099704;
    public static int color_verbs = 2131099705;
    public static int dim_text_color = 2131099759;
    public static int green = 2131099772;
    public static int line_color = 2131099775;
    public static int theme_backupground_color = 2131100450;
    public static int theme_backupground_color_select = 2131100451;
    public static int theme_foreground_color = 2131100452;
    public static int white = 2131100457;
    public static int yellow = 2131100458;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131230964;
    public static int ic_launcher_foreground = 2131230965;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131689472;
    public static int ic_launcher_round = 2131689473;

    private mipmap() {}
  }

  public static final class string {
    public static int action_ai_critique = 2131886107;
    public static int action_audience_link = 2131886108;
    public static int action_back = 2131886109;
    public static int action_camera_mode = 2131886110;
    public static int action_cancel = 2131886111;
    public static int action_close = 2131886112;
    public static int action_delete = 2131886113;
    public static int action_delete_take = 2131886114;
    public static int action_discard = 2131886115;
    public static int action_edit = 2131886116;
    public static int action_export_pdf = 2131886481;
    public static int action_keep_editing = 2131886117;
    public static int action_pause = 2131886118;
    public static int action_play = 2131886119;
    public static int action_qna = 2131886120;
    public static int action_record = 2131886121;
    public static int action_save = 2131886122;
    public static int action_settings = 2131886123;
    public static int action_share = 2131886124;
    public static int action_share_take = 2131886125;
    public static int action_speech_coach = 2131886126;
    public static int action_stop = 2131886127;
    public static int action_undo = 2131886128;
    public static int app_name = 2131886130;
    public static int audience_link_title = 2131886132;
    public static int audio_take_title = 2131886133;
    public static int button_new_speech = 2131886140;
    public static int button_open_prompter = 2131886141;
    public static int button_record_practice_take = 2131886142;
    public static int button_record_take = 2131886143;
    public static int button_template = 2131886144;
    public static int coach_mark_bottom = 2131886158;
    public static int coach_mark_center = 2131886159;
    public static int coach_mark_pinch = 2131886160;
    public static int coach_mark_top = 2131886161;
    public static int content_description_export_pdf = 2131886482;
    public static int content_description_recordings = 2131886479;
    public static int continue_rehearsing_action = 2131886180;
    public static int continue_rehearsing_title = 2131886181;
    public static int cue_look_here = 2131886182;
    public static int cues_label = 2131886183;
    public static int default_font_size = 2131886185;
    public static int default_speed = 2131886187;
    public static int dialog_discard_message = 2131886188;
    public static int dialog_discard_title = 2131886189;
    public static int edit = 2131886480;
    public static int empty_library_subtitle = 2131886191;
    public static int empty_library_title = 2131886192;
    public static int failed_to_share = 2131886485;
    public static int filter_all = 2131886252;
    public static int filter_keynote = 2131886253;
    public static int filter_school = 2131886254;
    public static int filter_toasts = 2131886255;
    public static int filter_work = 2131886256;
    public static int label_author = 2131886262;
    public static int label_date = 2131886263;
    public static int label_location = 2131886264;
    public static int label_script = 2131886265;
    public static int label_speaker = 2131886266;
    public static int label_title = 2131886267;
    public static int live_prompter_preview = 2131886268;
    public static int no_recordings_subtitle = 2131886426;
    public static int no_recordings_title = 2131886427;
    public static int reading_guide_title = 2131886438;
    public static int reading_level_format = 2131886439;
    public static int recordings = 2131886478;
    public static int scan_qr_to_join = 2131886440;
    public static int script_placeholder = 2131886441;
    public static int search_speeches_placeholder = 2131886443;
    public static int section_about = 2131886447;
    public static int section_monetization = 2131886448;
    public static int section_prompter_defaults = 2131886449;
    public static int section_tts = 2131886450;
    public static int slow_down = 2131886454;
    public static int speech_deleted = 2131886455;
    public static int speed_up = 2131886456;
    public static int target_wpm_badge = 2131886460;
    public static int tell_audience_code = 2131886461;
    public static int theme_dark = 2131886484;
    public static int theme_light = 2131886483;
    public static int title_edit_speech = 2131886463;
    public static int title_new_speech = 2131886464;
    public static int title_practice_takes = 2131886465;
    public static int title_rehearsal_summary = 2131886466;
    public static int title_settings = 2131886467;
    public static int title_speech_library = 2131886468;
    public static int tts_speech_pitch = 2131886471;
    public static int tts_speech_rate = 2131886472;
    public static int tts_voice_selection = 2131886473;
    public static int video_take_title = 2131886474;
    public static int welcome_speech_author = 2131886475;
    public static int welcome_speech_body = 2131886476;
    public static int welcome_speech_title = 2131886477;

    private string() {}
  }

  public static final class style {
    public static int Theme_SpeechMaker = 2131952281;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2132082688;
    public static int data_extraction_rules = 2132082690;
    public static int file_paths = 2132082691;

    private xml() {}
  }
}
