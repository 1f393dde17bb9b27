/*
 * Binds PatientInfoMessage to the shared card layout: the title line is one formatted string built
 * from name, gender text and age, the content line is the illness description, and the list
 * summary is fixed.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.widget.provider.MessageItemProvider;
import io.rong.imlib.model.Message;

/**
 * Draws a PatientInfoMessage as a card: name, gender and age over the description of the illness.
 */
public class PatientInfoMessageItemProvider extends MessageItemProvider<PatientInfoMessage> {
    public PatientInfoMessageItemProvider() {
        super(PatientInfoMessage.class, false);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.im_item_message_card, parent, false);
    }

    @Override
    public void bindView(View view, int position, PatientInfoMessage content, Message message) {
        Context context = view.getContext();
        // Only gender 2 selects the female string; 1, 0 or any other number gives male. The result
        // is passed with name and age as the three arguments of im_patient_info, in the order
        // name, gender, age.
        String gender = context.getString(content.getGender() == 2 ? R.string.im_gender_female : R.string.im_gender_male);
        ((TextView) view.findViewById(R.id.im_message_title)).setText(
                context.getString(R.string.im_patient_info, content.getName(), gender, content.getAge()));
        ((TextView) view.findViewById(R.id.im_message_content)).setText(content.getContent());
    }

    @Override
    public CharSequence getContentSummary(PatientInfoMessage content) {
        // One fixed summary for every patient card, never showing the name or description.
        return "[患者信息]";
    }
}
