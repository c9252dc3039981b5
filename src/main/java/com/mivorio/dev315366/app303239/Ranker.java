/*
 * Orders WeightedResolveInfo entries by usage history. Each entry's weight is reset to 0 and
 * indexed by package name. History records are then read from newest to oldest, each adding its
 * weight to its matching entry, and the list is sorted with the entries' natural ordering.
 */
package com.mivorio.dev315366.app303239;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Ranker implements ListPairListener {
    final com.mivorio.dev315366.app303239.ChooserModel owner;
    private final Map scores;

    private Ranker(com.mivorio.dev315366.app303239.ChooserModel model) {
        owner = model;
        scores = (new HashMap());
    }

    Ranker(com.mivorio.dev315366.app303239.ChooserModel model, byte ignored) {
        this(model);
    }

    @Override
    public final void onItemsChanged(List list, List history) {
        Map map = scores;
        map.clear();
        int i = list.size();
        for (int j = 0; j < i; j++) {
            com.mivorio.dev315366.app303239.WeightedResolveInfo info = (com.mivorio.dev315366.app303239.WeightedResolveInfo) list
                    .get(j);
            info.weight = (0F);
            // Entries that share a package name collapse to the last one put in the map, so
            // earlier duplicates keep weight 0.
            map.put(info.resolveInfo.activityInfo.packageName,
                    info);
        }

        // Newer history records count more; each older one weighs 5% less
        float f = 1.0F;
        int k = history.size() - 1;
        do {
            if (k < 0) {
                break;
            }
            com.mivorio.dev315366.app303239.ActivityTimeWeight record = (com.mivorio.dev315366.app303239.ActivityTimeWeight) history
                    .get(k);
            com.mivorio.dev315366.app303239.WeightedResolveInfo matchingInfo = (com.mivorio.dev315366.app303239.WeightedResolveInfo) map
                    .get(record.activity.getPackageName());
            if (matchingInfo != null) {
                matchingInfo.weight = (matchingInfo.weight
                        + f * record.weight);
                // The factor drops only after a matching record. For example, three matching
                // records of weight 1 add 1 + 0.95 + 0.9025 = 2.8525, and unmatched records in
                // between leave the factor as it is.
                f *= 0.95F;
            }
            k--;
        } while (true);
        Collections.sort(list);
    }
}
