package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.View;

/**
 * An answer's recording ("AudioUrl", else "AudioFile") with its text ("Content"), to listen to
 * before it is recorded again and sent.
 */
public class WSAnswerWithVoiceReviewFragment extends WSAnswerWithVoiceFragment {

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        audioUrl = args.getString("AudioUrl", args.getString("AudioFile", ""));
        super.onContentViewCreated(view, savedInstanceState);
    }
}
