package com.ralmenia.linglong.model;

import java.io.Serializable;
import java.util.List;

/**
 * A salon with its creator as the detail screens show them; del_btn is non-zero when the viewer may
 * delete it, fold_count counts the folded take-parts.
 */
public class SalonDetail implements Serializable {
    private Salon salon;
    private UserInfoDetail creater;
    private int del_btn;
    private int fold_count;
    private List<GreatePost> greateposts;

    public Salon getSalon() {
        return salon;
    }

    public void setSalon(Salon salon) {
        this.salon = salon;
    }

    public UserInfoDetail getCreater() {
        return creater;
    }

    public void setCreater(UserInfoDetail creater) {
        this.creater = creater;
    }

    public int getDel_btn() {
        return del_btn;
    }

    public int getFold_count() {
        return fold_count;
    }

    public void setFold_count(int fold_count) {
        this.fold_count = fold_count;
    }

    public List<GreatePost> getGreateposts() {
        return greateposts;
    }
}
