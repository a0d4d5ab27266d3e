/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralmenia.linglong.model;

public class LiveInfoResponse {

}
