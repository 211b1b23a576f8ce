// Stand-in for Matisse (com.zhihu.matisse, the media picker), which no registry here serves: only the
// pieces the safe box screens use.
package com.zhihu.matisse.listener;

/** Told by a preview page that the user tapped it. */
public interface OnFragmentInteractionListener {
    void onClick();
}
