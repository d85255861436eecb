/*
 * Wraps an FAQ result made of a title, an array of entry groups and an int behavior, and turns it
 * into a StatementResponse. isEmpty and toStatementResponse test the group array the same way, so
 * a response that is not empty always converts to a non-null statement, and only the first group's
 * entry labels reach the output.
 */
package com.welrolix.nanoengine.model;

import com.welrolix.nanoengine.model.conversation.statement.QuickOption;
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse;

import java.util.ArrayList;
import java.util.List;

public class FaqDataResponse {

    private String title;
    private FaqData [] data;
    private int behavior;

    private class FaqData {
        private String id;
        private Faq [] data;
    }

    private class Faq {

        private String objectId;
        private String label;
        private long visibility;
        private long likes;
        private long count;
        private long titleAndBodyHash;
        private float percent;
        private long data;
    }

    public boolean isEmpty () {
        return (data == null || data.length == 0);
    }

    /**
     * Returns null when there are no groups; otherwise the statement carries article id 0, and
     * options are set only if the first group has entries, e.g. labels "A" and "B" give two
     * welcome quick options in that order.
     */
    public StatementResponse toStatementResponse() {

        StatementResponse article;

        if (data != null && data.length > 0) {
            article = new StatementResponse(title);
            article.setArticleId(0L);
            FaqData faqData = data[0];
            if (faqData.data != null && faqData.data.length > 0) {
                List<QuickOption> options = new ArrayList<>(faqData.data.length);
                for (int i = 0; i < faqData.data.length; i++) {
                    QuickOption quickOption = new QuickOption(faqData.data[i].label,
                            QuickOption.OptionType.TypeWelcome, QuickOption.OptionKind.KindQuickOption);
                    options.add(quickOption);
                }
                article.setPersistentOptions(options);
            }
        } else {
            article = null;
        }

        return article;
    }
}
