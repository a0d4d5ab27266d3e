/*
 * A single-choice picker over ten check boxes, each bound by position to one label from the
 * application's label list. Clicking a box or calling setCheckedView checks it, unchecks the box
 * chosen before and records the matching Label, which getCheckedView returns. checkedBox and
 * checkedLabel are the shared state that both paths keep in step.
 */
package com.ralmenia.linglong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.ralmenia.linglong.LinglongApplication;
import com.ralmenia.linglong.R;
import com.ralmenia.linglong.model.Label;

import java.util.ArrayList;
import java.util.List;

public class SalonTagLayout extends FrameLayout {


    public ArrayList<Integer> tagViewIds;
    private List<Label> labels;
    /**
     * Sized for the ten ids added in initViews; index i pairs with labels.get(i), so the label
     * list must hold at least ten entries in that order.
     */
    public CheckBox[] tagBoxes = new CheckBox[10];
    private Label checkedLabel;
    private CheckBox checkedBox;

    public SalonTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read before initViews, which uses labels to tag each box.
        labels = LinglongApplication.getInstance().getLabels();
        initViews();
    }

    public SalonTagLayout(Context context) {
        this(context, null);
    }

    public SalonTagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        tagViewIds = new ArrayList<Integer>();
        tagViewIds.add(R.id.tv_recreational);
        tagViewIds.add(R.id.tv_culture);
        tagViewIds.add(R.id.tv_lehuo);
        tagViewIds.add(R.id.tv_travel);
        tagViewIds.add(R.id.tv_eat_and_drink);
        tagViewIds.add(R.id.tv_fashion);
        tagViewIds.add(R.id.tv_beauty);
        tagViewIds.add(R.id.tv_emotion);
        tagViewIds.add(R.id.tv_sanguan);
        tagViewIds.add(R.id.tv_other);

        View view = View.inflate(getContext(), R.layout.salon_tag_layout, null);

        for (int i = 0; i < tagViewIds.size(); i++) {
            final int index = i;
            tagBoxes[i] = (CheckBox) view.findViewById(tagViewIds.get(i));
            // The tag holds the label id, and setCheckedView matches on it.
            tagBoxes[i].setTag(labels.get(i).getId());
            tagBoxes[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    CheckBox ch = (CheckBox) v;
                    // Forces the box back on after the click toggled it, so clicking the chosen
                    // box never clears the choice.
                    ch.setChecked(true);
                    // Only a different label swaps the choice; clicking the current one again
                    // changes nothing.
                    if (checkedLabel==null || labels.get(index).getId()!=checkedLabel.getId()){
                        if (checkedBox!=null){
                            checkedBox.setChecked(false);

                        }
                        checkedBox = ch;
                        checkedLabel = labels.get(index);
                    }
                }
            });
        }
        addView(view);
    }

    public Label getCheckedView(){
        return checkedLabel;
    }
    public void setCheckedView(Label label){
        // A null label, or one whose id no box carries, leaves the choice as it is.
        if (label==null)return;
        for (int i = 0; i < tagViewIds.size(); i++) {
            CheckBox box = tagBoxes[i];
            Integer tag = (Integer) box.getTag();
            if (tag==label.getId()){
                tagBoxes[i].setChecked(true);
                if (checkedLabel!=null) {
                    // The same label as already chosen keeps the current box and label.
                    if (label.getId()==checkedLabel.getId()){
                        return;
                    }
                }
                if (checkedBox!=null){
                    checkedBox.setChecked(false);
                }
                checkedBox = tagBoxes[i];
                checkedLabel = label;
                return;
            }
        }
    }
}
