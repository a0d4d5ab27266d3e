/*
 * Response body whose result holds one Page and a list of Grass items, on top of BaseResponse.
 */
package com.ralmenia.linglong.model;

import com.ralmenia.linglong.api.base.BaseResponse;

import java.util.List;

public class GrassResponse extends BaseResponse {

    public Data result;

    public class Data {
        public Page page;
        public List<Grass> grass;
    }
}
