/*
 * Custom IM message content under the tag YL:PatientInfoMsg: name, gender, age and illness
 * description are fixed at construction, and only the extra string can change afterwards.
 */
package com.dalritec.core.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 患者信息消息: the patient's card that opens a consultation (name, gender 1 male / 2 female,
 * age, and the description of the illness).
 */
@MessageTag("YL:PatientInfoMsg")
public class PatientInfoMessage extends MessageContent {
    private final String name;
    /**
     * Stored as given with no range check; the card provider reads 2 as female and any other
     * value, 0 or unknown codes included, as male.
     */
    private final int gender;
    private final int age;
    private final String content;
    private String extra;

    public PatientInfoMessage(String name, int gender, int age, String content) {
        this.name = name;
        this.gender = gender;
        this.age = age;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
