package cn.fenvatec.app.workstation;

/**
 * Records a refused voice answer ("AnswerId") again; the answer's earlier text ("Content") is
 * shown above the recorder for reference.
 */
public class WSAnswerWithVoiceRerecordContentFragment extends WSAnswerWithVoiceFragment {
}
