package com.ralmenia.linglong.model;

/**
 * A user in a recommend row of the home feed.
 */
public class UserMainHot {
}
