package com.ralmenia.linglong.fragment;

/**
 * Base of the paged list pages (friends, folded posts, a user's page): each loads its next page
 * through loadMore() when its list reaches the end.
 */
public abstract class BaseListFragment extends BaseFragment {
}
