// SKELETON: filled by issue 10
package com.ralmenia.linglong.app;

import com.ralmenia.linglong.BaseActivity;

/**
 * Screen for the products of a salon (extra "salonId").
 */
public class ProductsListActivity extends BaseActivity {
}
