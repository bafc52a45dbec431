package com.renvibex.qiblafinder.interfaces;

/**
 * Lets a fragment pass a message to its host activity.
 */
public interface OnFragmentInteractionListener {
    void onFragmentMessage(int TAG, String data);
}
