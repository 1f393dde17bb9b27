package cn.fenvatec.app.workstation;

/**
 * Voice answer to a required question: the question's detail ("Content") is shown above the
 * recorder. A sent answer tells the required list ("AnswerContentChanged"), and leaving the page
 * does too ("FinishAnswerRequiredVoiceFragment").
 */
public class WSAnswerRequiredDetailFragment extends WSAnswerWithVoiceFragment {

    @Override
    public void onCommitted() {
        sendLocalBroadcast("AnswerContentChanged", null);
        super.onCommitted();
    }

    @Override
    public void onDestroy() {
        sendLocalBroadcast("FinishAnswerRequiredVoiceFragment", null);
        super.onDestroy();
    }
}
