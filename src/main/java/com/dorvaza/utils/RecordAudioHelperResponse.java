/*
 * Callback that receives the audio list from a scan, or a failure reason.
 */
package com.dorvaza.utils;

import com.dorvaza.models.Audio;

import java.util.List;

public interface RecordAudioHelperResponse {

    void response(List<Audio> audios);

    void failure(String reason);
}
