package cn.fenvatec.app.workstation;

import cn.fenvatec.common.SimpleWebFragment;

import unnamed.HostFragment;

/**
 * A notice is a web page: open shows it in the app's web page.
 */
public class WSNoticeDetailFragment {

    public static void open(HostFragment host, String url) {
        SimpleWebFragment.open(host, url);
    }
}
