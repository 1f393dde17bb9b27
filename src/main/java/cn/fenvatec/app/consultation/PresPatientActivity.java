package cn.fenvatec.app.consultation;

import cn.fenvatec.common.ResizeActivity;

/**
 * The screen of a prescription being written (PresPatientFragment), opened from a consultation
 * or to change a refused prescription.
 */
public class PresPatientActivity extends ResizeActivity {
}
