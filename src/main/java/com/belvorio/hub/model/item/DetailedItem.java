package com.belvorio.hub.model.item;

import com.belvorio.hub.bean.MultiOption;
import com.belvorio.hub.model.BaseItem;

import java.util.List;

/**
 * Constructor order is question, title, keyword. options is never set in this class, so getOptions
 * returns null.
 */
public class DetailedItem extends BaseItem {
    private String keyword;
    private String question;
    private List<MultiOption> options;

    public DetailedItem(String question, String title, String keyword) {
        super(title);
        this.keyword = keyword;
        this.question = question;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<MultiOption> getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

}
