package com.ralmenia.linglong.fragment;

/**
 * A label's page of the Home tab: the salon cards of the label given as "salon_label".
 */
public class LabelSalonFragment extends RecommendFragment {

    @Override
    protected int getLabel() {
        return getArguments().getInt("salon_label");
    }
}
