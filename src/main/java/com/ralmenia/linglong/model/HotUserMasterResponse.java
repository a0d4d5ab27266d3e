package com.ralmenia.linglong.model;

import com.ralmenia.linglong.api.base.BaseResponse;
import java.util.List;

/**
 * The hot-user list answer read by the request framework; result.users holds the users.
 */
public class HotUserMasterResponse extends BaseResponse {
    public Users result;

    /** The answer's result. */
    public static class Users {
        public List<UserInfoDetail> users;
    }
}
