package cn.fenvatec.app.main;

import com.dalritec.core.media.image.BaseClassPhotoActivity;

import unnamed.BaseFragmentPresenter;

/**
 * BaseClassPhotoActivity specialized with BaseFragmentPresenter; it adds no members.
 */
public class ClassPhotoActivity extends BaseClassPhotoActivity<BaseFragmentPresenter> {
}
