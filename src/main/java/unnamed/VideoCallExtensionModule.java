package unnamed;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.callkit.RongCallKit;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import cn.yl.beijing.xijingid.R;

/**
 * 视频通话: adds the video call entry to the consultation's "+" panel. It calls the patient of the
 * conversation (targetId) on the call screen, which reports the call against that conversation
 * (originTargetId).
 */
public class VideoCallExtensionModule implements IExtensionModule {
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        plugins.add(new IPluginModule() {
            @Override
            public String obtainTitle(Context context) {
                return context.getString(R.string.im_video_call);
            }

            @Override
            public void onClick(Fragment currentFragment) {
                if (!(currentFragment instanceof ConversationFragment)) return;
                String targetId = ((ConversationFragment) currentFragment).getTargetId();
                RongCallKit.startSingleCall(currentFragment.requireActivity(), targetId, targetId);
            }
        });
        return plugins;
    }
}
