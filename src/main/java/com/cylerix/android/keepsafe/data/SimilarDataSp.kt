/*
 * Wraps the string-keyed map of similar-photo groups that SimilarData saves and loads.
 */
package com.cylerix.android.keepsafe.data

class SimilarDataSp {
    var groups: HashMap<String, ArrayList<String>> = hashMapOf()
        set(value) {
            // Each assignment adds the new paths to allPaths, and earlier paths are never removed.
            field = value
            //记录所有的Path
            for (group in groups) {
                for (path in group.value) {
                    allPaths.add(path)
                }
            }
        }
    //所有文件的集合
    private val allPaths = HashSet<String>()
}
