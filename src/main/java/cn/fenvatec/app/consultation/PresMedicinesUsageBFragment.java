package cn.fenvatec.app.consultation;

/**
 * The usage of a medicine picked in PresMedicinesSearchInputBFragment: the same form and the same
 * "PresMedicinesAdd" result as PresMedicinesUsageFragment.
 */
public class PresMedicinesUsageBFragment extends PresMedicinesUsageFragment {
}
