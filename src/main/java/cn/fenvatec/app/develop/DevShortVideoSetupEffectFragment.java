/*
 * Builds a label and a 0 to 100 slider for each beauty effect, each bound to a getter and setter
 * pair on the shared SP instance. The slider starts at the stored value times 100. Every change
 * writes the progress divided by 100 back through the setter, and the label shows that value to
 * two decimals.
 */
package cn.fenvatec.app.develop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import cn.fenvatec.app.base.SP;
import cn.yl.beijing.xijingid.R;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * Developer page: the beauty effects of short-video recording (SP vr_effect_*), each 0 to 1.
 */
public class DevShortVideoSetupEffectFragment extends HostFragment<BaseFragmentPresenter> {

    /**
     * Getter and Setter let addRow take SP's accessors as method references, so one row builder
     * serves every effect.
     */
    interface Getter {
        float get();
    }

    interface Setter {
        void set(float value);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = dpToPx(16);
        list.setPadding(pad, pad, pad, pad);
        final SP sp = SP.getInstance2();
        addRow(list, R.string.dev_vr_effect_smooth, sp::getVrEffectSmooth, sp::setVrEffectSmooth);
        addRow(list, R.string.dev_vr_effect_whiten, sp::getVrEffectWhiten, sp::setVrEffectWhiten);
        addRow(list, R.string.dev_vr_effect_sharp, sp::getVrEffectSharp, sp::setVrEffectSharp);
        addRow(list, R.string.dev_vr_effect_eye, sp::getVrEffectEye, sp::setVrEffectEye);
        addRow(list, R.string.dev_vr_effect_overall, sp::getVrEffectOverall, sp::setVrEffectOverall);
        return list;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.dev_vr_effect_title);
        setToolbarBackEnabled(true);
    }

    public final void addRow(LinearLayout list, final int labelRes, Getter getter, final Setter setter) {
        final TextView label = new TextView(list.getContext());
        final SeekBar bar = new SeekBar(list.getContext());
        bar.setMax(100);
        // Math.round maps the stored value to the nearest step, so 0.456 gives 46. SeekBar keeps
        // the progress within 0 to its max.
        bar.setProgress(Math.round(getter.get() * 100));
        // The first label shows the stored value itself, so 0.456 reads "0.46" before the slider
        // is moved.
        label.setText(String.format(Locale.CHINESE, "%s %.2f", getResString(labelRes), getter.get()));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is saved at once, including changes not made by the user. The
                // stored value falls on steps of 0.01, so progress 46 stores 0.46.
                setter.set(progress / 100f);
                label.setText(String.format(Locale.CHINESE, "%s %.2f", getResString(labelRes), progress / 100f));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        list.addView(label);
        list.addView(bar);
    }
}
