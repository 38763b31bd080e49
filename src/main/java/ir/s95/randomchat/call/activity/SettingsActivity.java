/*
 * Shows the call preferences screen and keeps each preference's summary text and enabled state in
 * step with the stored values. onCreate reads every key string from resources and installs a
 * PreferencesFragment as the content. onResume registers this activity as the change listener and
 * refreshes every summary, then disables options the device cannot support; onPause unregisters
 * it. onSharedPreferenceChanged sorts the changed key into a string, kbps, boolean or list summary
 * and refreshes only the enabled states that depend on that key.
 */
package ir.s95.randomchat.call.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import ir.s95.randomchat.R;
import ir.s95.randomchat.videocall.PreferencesFragment;

import org.webrtc.Camera2Enumerator;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Settings activity for call preferences.
 */
public class SettingsActivity extends Activity
    implements SharedPreferences.OnSharedPreferenceChangeListener {
  /**
   * Every helper looks up preferences through this fragment, so they may only run once its
   * preference screen exists, which is by onResume.
   */
  private PreferencesFragment preferencesFragment;

  // Preference keys.
  private String videoCallKey;
  private String screenCaptureKey;
  private String camera2Key;
  private String resolutionKey;
  private String fpsKey;
  private String captureQualitySliderKey;
  private String maxVideoBitrateKey;
  private String maxVideoBitrateValueKey;
  private String videoCodecKey;
  private String hwCodecKey;
  private String captureToTextureKey;
  private String flexFecKey;
  private String startAudioBitrateKey;
  private String startAudioBitrateValueKey;
  private String audioCodecKey;
  private String noAudioProcessingKey;
  private String aecDumpKey;
  private String saveInputAudioKey;
  private String openSlesKey;
  private String builtInAecKey;
  private String builtInAgcKey;
  private String builtInNsKey;
  private String webrtcAgcHpfKey;
  private String speakerphoneKey;
  private String enableDataChannelKey;
  private String orderedKey;
  private String maxRetransmitTimeKey;
  private String maxRetransmitsKey;
  private String dataProtocolKey;
  private String negotiatedKey;
  private String dataIdKey;
  private String displayHudKey;
  private String tracingKey;
  private String rtcEventLogKey;
  private String roomServerUrlKey;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Get preference key string.
    videoCallKey = getString(R.string.pref_videocall_key);
    // The keys come from string resources, so they must match the keys used by the fragment's
    // preference screen. findPreference returns null for any key the screen lacks, and the helpers
    // would then throw.
    screenCaptureKey = getString(R.string.pref_screencapture_key);
    camera2Key = getString(R.string.pref_camera2_key);
    resolutionKey = getString(R.string.pref_resolution_key);
    fpsKey = getString(R.string.pref_fps_key);
    captureQualitySliderKey = getString(R.string.pref_capturequalityslider_key);
    maxVideoBitrateKey = getString(R.string.pref_maxvideobitrate_key);
    maxVideoBitrateValueKey = getString(R.string.pref_maxvideobitratevalue_key);
    videoCodecKey = getString(R.string.pref_videocodec_key);
    hwCodecKey = getString(R.string.pref_hwcodec_key);
    captureToTextureKey = getString(R.string.pref_capturetotexture_key);
    flexFecKey = getString(R.string.pref_flexfec_key);
    startAudioBitrateKey = getString(R.string.pref_startaudiobitrate_key);
    startAudioBitrateValueKey = getString(R.string.pref_startaudiobitratevalue_key);
    audioCodecKey = getString(R.string.pref_audiocodec_key);
    noAudioProcessingKey = getString(R.string.pref_noaudioprocessing_key);
    aecDumpKey = getString(R.string.pref_aecdump_key);
    saveInputAudioKey = getString(R.string.pref_enable_save_input_audio_to_file_key);
    openSlesKey = getString(R.string.pref_opensles_key);
    builtInAecKey = getString(R.string.pref_disable_built_in_aec_key);
    builtInAgcKey = getString(R.string.pref_disable_built_in_agc_key);
    builtInNsKey = getString(R.string.pref_disable_built_in_ns_key);
    webrtcAgcHpfKey = getString(R.string.pref_disable_webrtc_agc_and_hpf_key);
    speakerphoneKey = getString(R.string.pref_speakerphone_key);
    enableDataChannelKey = getString(R.string.pref_enable_datachannel_key);
    orderedKey = getString(R.string.pref_ordered_key);
    maxRetransmitTimeKey = getString(R.string.pref_max_retransmit_time_ms_key);
    maxRetransmitsKey = getString(R.string.pref_max_retransmits_key);
    dataProtocolKey = getString(R.string.pref_data_protocol_key);
    negotiatedKey = getString(R.string.pref_negotiated_key);
    dataIdKey = getString(R.string.pref_data_id_key);
    roomServerUrlKey = getString(R.string.pref_room_server_url_key);
    displayHudKey = getString(R.string.pref_displayhud_key);
    tracingKey = getString(R.string.pref_tracing_key);
    rtcEventLogKey = getString(R.string.pref_enable_rtceventlog_key);

    // Display the fragment as the main content.
    preferencesFragment = new PreferencesFragment();
    // Replacing the content view with the fragment means it is the only content. The committed
    // transaction runs before onResume, which is why onResume can already read its preference
    // screen.
    getFragmentManager()
        .beginTransaction()
        .replace(android.R.id.content, preferencesFragment)
        .commit();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Unregistering here pairs with the registration in onResume, so no summary updates run while
    // the activity is paused.
    preferencesFragment.getPreferenceScreen()
        .getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The listener is registered before the summaries are refreshed, so a change arriving during
    // the refresh is still handled.
    SharedPreferences sharedPreferences =
        preferencesFragment.getPreferenceScreen().getSharedPreferences();
    sharedPreferences.registerOnSharedPreferenceChangeListener(this);

    // Set summary to be the user-description for the selected value.
    updateBooleanSummary(sharedPreferences, videoCallKey);
    updateBooleanSummary(sharedPreferences, screenCaptureKey);
    updateBooleanSummary(sharedPreferences, camera2Key);
    updateStringSummary(sharedPreferences, resolutionKey);
    updateStringSummary(sharedPreferences, fpsKey);
    updateBooleanSummary(sharedPreferences, captureQualitySliderKey);
    updateStringSummary(sharedPreferences, maxVideoBitrateKey);
    updateKbpsSummary(sharedPreferences, maxVideoBitrateValueKey);
    // Enabled states are refreshed after their value summaries. Each reads the controlling choice
    // directly from the stored preferences, so the two can be refreshed in either order.
    updateMaxVideoBitrateEnabled(sharedPreferences);
    updateStringSummary(sharedPreferences, videoCodecKey);
    updateBooleanSummary(sharedPreferences, hwCodecKey);
    updateBooleanSummary(sharedPreferences, captureToTextureKey);
    updateBooleanSummary(sharedPreferences, flexFecKey);
    updateStringSummary(sharedPreferences, startAudioBitrateKey);
    updateKbpsSummary(sharedPreferences, startAudioBitrateValueKey);
    updateStartAudioBitrateEnabled(sharedPreferences);
    updateStringSummary(sharedPreferences, audioCodecKey);
    updateBooleanSummary(sharedPreferences, noAudioProcessingKey);
    updateBooleanSummary(sharedPreferences, aecDumpKey);
    updateBooleanSummary(sharedPreferences, saveInputAudioKey);
    updateBooleanSummary(sharedPreferences, openSlesKey);
    updateBooleanSummary(sharedPreferences, builtInAecKey);
    updateBooleanSummary(sharedPreferences, builtInAgcKey);
    updateBooleanSummary(sharedPreferences, builtInNsKey);
    updateBooleanSummary(sharedPreferences, webrtcAgcHpfKey);
    updateListSummary(sharedPreferences, speakerphoneKey);
    updateBooleanSummary(sharedPreferences, enableDataChannelKey);
    updateBooleanSummary(sharedPreferences, orderedKey);
    updateStringSummary(sharedPreferences, maxRetransmitTimeKey);
    updateStringSummary(sharedPreferences, maxRetransmitsKey);
    updateStringSummary(sharedPreferences, dataProtocolKey);
    updateBooleanSummary(sharedPreferences, negotiatedKey);
    updateStringSummary(sharedPreferences, dataIdKey);
    // This one call enables or disables all six data channel options together, based on the stored
    // enable flag.
    updateDataChannelOptionsEnabled(sharedPreferences);
    updateStringSummary(sharedPreferences, roomServerUrlKey);
    updateBooleanSummary(sharedPreferences, displayHudKey);
    updateBooleanSummary(sharedPreferences, tracingKey);
    updateBooleanSummary(sharedPreferences, rtcEventLogKey);

    // Disable Camera2 camera selection if not supported.
    if (!Camera2Enumerator.isSupported(this)) {
      // This runs after the boolean summary refresh, so the not-supported text replaces the
      // enabled or disabled summary set just above.
      Preference camera2Preference = preferencesFragment.findPreference(camera2Key);
      camera2Preference.setSummary(getString(R.string.pref_camera2_not_supported));
      camera2Preference.setEnabled(false);
    }

    if (!JavaAudioDeviceModule.isBuiltInAcousticEchoCancelerSupported()) {
      // As with Camera2, the unsupported case overwrites the summary set above and blocks edits.
      Preference aecPreference = preferencesFragment.findPreference(builtInAecKey);
      aecPreference.setSummary(getString(R.string.pref_built_in_aec_not_available));
      aecPreference.setEnabled(false);
    }

    // Built-in AGC is always reported as not available.
    Preference agcPreference = preferencesFragment.findPreference(builtInAgcKey);
    agcPreference.setSummary(getString(R.string.pref_built_in_agc_not_available));
    agcPreference.setEnabled(false);

    if (!JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported()) {
      // Noise suppression follows the same pattern, driven by its own support check.
      Preference nsPreference = preferencesFragment.findPreference(builtInNsKey);
      nsPreference.setSummary(getString(R.string.pref_built_in_ns_not_available));
      nsPreference.setEnabled(false);
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Update summary value.
    if (key.equals(resolutionKey) || key.equals(fpsKey) || key.equals(maxVideoBitrateKey)
        || key.equals(videoCodecKey) || key.equals(startAudioBitrateKey)
        || key.equals(audioCodecKey) || key.equals(roomServerUrlKey)
        || key.equals(maxRetransmitTimeKey) || key.equals(maxRetransmitsKey)
        || key.equals(dataProtocolKey) || key.equals(dataIdKey)) {
      // Free-text and single-value settings show their stored string directly as the summary.
      updateStringSummary(sharedPreferences, key);
    } else if (key.equals(maxVideoBitrateValueKey) || key.equals(startAudioBitrateValueKey)) {
      // The two bitrate value fields get a "kbps" suffix.
      updateKbpsSummary(sharedPreferences, key);
    } else if (key.equals(videoCallKey) || key.equals(screenCaptureKey) || key.equals(camera2Key)
        || key.equals(tracingKey) || key.equals(captureQualitySliderKey) || key.equals(hwCodecKey)
        || key.equals(captureToTextureKey) || key.equals(flexFecKey)
        || key.equals(noAudioProcessingKey) || key.equals(aecDumpKey)
        || key.equals(saveInputAudioKey) || key.equals(openSlesKey) || key.equals(builtInAecKey)
        || key.equals(builtInAgcKey) || key.equals(builtInNsKey) || key.equals(webrtcAgcHpfKey)
        || key.equals(displayHudKey) || key.equals(enableDataChannelKey) || key.equals(orderedKey)
        || key.equals(negotiatedKey) || key.equals(rtcEventLogKey)) {
      // Toggle settings show the enabled or disabled label rather than the raw value.
      updateBooleanSummary(sharedPreferences, key);
    } else if (key.equals(speakerphoneKey)) {
      // The speakerphone setting is a list, so its summary is the label of the chosen entry, not
      // the stored value.
      updateListSummary(sharedPreferences, key);
    }
    // These checks are separate ifs, not else branches, so a key can get both a summary refresh
    // and an enabled-state refresh.
    if (key.equals(maxVideoBitrateKey)) {
      updateMaxVideoBitrateEnabled(sharedPreferences);
    }
    if (key.equals(startAudioBitrateKey)) {
      updateStartAudioBitrateEnabled(sharedPreferences);
    }
    if (key.equals(enableDataChannelKey)) {
      updateDataChannelOptionsEnabled(sharedPreferences);
    }
  }

  private void updateStringSummary(SharedPreferences sharedPreferences, String key) {
    Preference updatedPref = preferencesFragment.findPreference(key);
    // An unset key yields "", so the summary appears blank instead of holding stale text.
    updatedPref.setSummary(sharedPreferences.getString(key, ""));
  }

  private void updateBooleanSummary(SharedPreferences sharedPreferences, String key) {
    Preference updatedPref = preferencesFragment.findPreference(key);
    // An unset flag is read as true and so shows the enabled label;
    // updateDataChannelOptionsEnabled uses the same default, so the two views agree.
    updatedPref.setSummary(sharedPreferences.getBoolean(key, true)
            ? getString(R.string.pref_value_enabled)
            : getString(R.string.pref_value_disabled));
  }

  private void updateKbpsSummary(SharedPreferences sharedPreferences, String key) {
    Preference updatedPref = preferencesFragment.findPreference(key);
    // For example, a stored "1700" shows "1700 kbps"; an unset key shows " kbps".
    updatedPref.setSummary(sharedPreferences.getString(key, "") + " kbps");
  }

  private void updateStartAudioBitrateEnabled(SharedPreferences sharedPreferences) {
    // The value field is editable only when the chosen bitrate type differs from the default
    // string. When the default is chosen, or nothing is stored (reads fall back to that default),
    // the field is disabled. updateMaxVideoBitrateEnabled applies the same rule to video.
    Preference bitratePreferenceValue =
        preferencesFragment.findPreference(startAudioBitrateValueKey);
    String defaultBitrateValuesString = getString(R.string.pref_startaudiobitrate_default);
    String bitrateType =
        sharedPreferences.getString(startAudioBitrateKey, defaultBitrateValuesString);
    bitratePreferenceValue.setEnabled(!bitrateType.equals(defaultBitrateValuesString));
  }

  private void updateMaxVideoBitrateEnabled(SharedPreferences sharedPreferences) {
    Preference bitratePreferenceValue = preferencesFragment.findPreference(maxVideoBitrateValueKey);
    String defaultBitrateValuesString = getString(R.string.pref_maxvideobitrate_default);
    String bitrateType =
        sharedPreferences.getString(maxVideoBitrateKey, defaultBitrateValuesString);
    bitratePreferenceValue.setEnabled(!bitrateType.equals(defaultBitrateValuesString));
  }

  private void updateDataChannelOptionsEnabled(SharedPreferences sharedPreferences) {
    // The six options read the same flag, so they are always enabled or disabled together.
    boolean enableDataChannels = sharedPreferences.getBoolean(enableDataChannelKey, true);
    preferencesFragment.findPreference(orderedKey).setEnabled(enableDataChannels);
    preferencesFragment.findPreference(maxRetransmitTimeKey).setEnabled(enableDataChannels);
    preferencesFragment.findPreference(maxRetransmitsKey).setEnabled(enableDataChannels);
    preferencesFragment.findPreference(dataProtocolKey).setEnabled(enableDataChannels);
    preferencesFragment.findPreference(negotiatedKey).setEnabled(enableDataChannels);
    preferencesFragment.findPreference(dataIdKey).setEnabled(enableDataChannels);
  }

  private void updateListSummary(SharedPreferences sharedPreferences, String key) {
    // The cast requires the preference under this key to be a ListPreference. getEntry returns the
    // human-readable label for the preference's current value.
    ListPreference updatedPref = (ListPreference) preferencesFragment.findPreference(key);
    updatedPref.setSummary(updatedPref.getEntry());
  }
}
