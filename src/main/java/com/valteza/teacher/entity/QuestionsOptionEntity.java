/*
 * Holds one answer option of a question: its option code, its content and the share of answers
 * that chose it, as a serializable bean with plain accessors.
 */
package com.valteza.teacher.entity;

import java.io.Serializable;

/**
 * 问题答案类
 *
 */
public class QuestionsOptionEntity implements Serializable {

    private static final long serialVersionUID = -5565666874593150730L;

    private String optionCode;// 试题答案选项的编号
    private String optionContent;// 试题答案的内容
    /**
     * A double stored as set; nothing here keeps it within any range or makes the rates of a
     * question's options add up.
     */
    private double rate;// 做出这个选择的比例

    public String getOptionCode() {
        return this.optionCode;
    }

    public String getOptionContent() {
        return this.optionContent;
    }

    public double getRate() {
        return this.rate;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

}
