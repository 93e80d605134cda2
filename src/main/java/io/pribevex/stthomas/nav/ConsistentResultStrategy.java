/*
 * Smooths location predictions by keeping the last three PredictionResults in a ring buffer. It
 * returns a location only when all three agree: first on each result's primary location, then,
 * failing that, on each result's majority vote. Slots start null, and a null slot never equals a
 * found location. So the first two calls always return null, as do calls after a null result is
 * stored, until three results agree again.
 */
package io.pribevex.stthomas.nav;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ConsistentResultStrategy implements IndoorLocatorStrategy {

    /**
     * Index of the slot written last; -1 means none yet, so the first add writes slot 0.
     */
    private int position_ = -1;
    private int bufferSize_ = 3;
    private PredictionResult[] buffer_ = new PredictionResult[bufferSize_];
    
    @Override
    public synchronized String decideLocation(PredictionResult pr) {
        
        addToBuffer(pr);
        
        String loc = consistentPrimary();
        
        if (loc == null) {
            loc = consistentMajorityVote();
        }
        
        return loc;
    }
    
    private String consistentPrimary() {
        
        boolean consistent = true;
        // Slots are compared in index order, not arrival order, which is enough because all three
        // must be equal.
        String loc = primary(buffer_[0]);
        for (int i = 1; i < buffer_.length; i++) {
            String l2 = primary(buffer_[i]);
            if (consistent && Objects.equals(loc,l2)) {
                consistent = true;
            } else {
                consistent = false;
            }
        }
        
        if (!consistent) {
            loc = null;
        }
        return loc;
    }
    
    private String consistentMajorityVote() {
        
        boolean consistent = true;
        String loc = majorityVote(buffer_[0]);
        for (int i = 1; i < buffer_.length; i++) {
            String l2 = majorityVote(buffer_[i]);
            if (consistent && Objects.equals(loc,l2)) {
                consistent = true;
            } else {
                consistent = false;
            }
        }
        
        if (!consistent) {
            loc = null;
        }
        return loc;
    }

    /**
     * Counts how many keys map to each location value and keeps the first value to reach the
     * highest count in key iteration order. For example, values A, A, A, B give A, while A, A, B,
     * B give null because no value reaches three.
     */
    private String majorityVote(PredictionResult pr) {
        
        String voted = null;
        
        int max = 0;
        if (pr != null) {
            Map<String, Integer> votes = new HashMap<>();
            for (String key : pr.keySet()) {
                String loc = pr.get(key);
                votes.put(loc, 0);
            }
            
            for (String key : pr.keySet()) {
                String loc = pr.get(key);
                int val = votes.get(loc);
                val += 1;
                votes.put(loc, val);
                
                if (val > max) {
                    max = val;
                    voted = loc;
                }
            }
            
            // Fewer than three matching keys is treated as no decision.
            if (max < 3) {
                voted = null;
            }

        }

        return voted;
    }

    private String primary(PredictionResult pr) {
        return pr != null ? pr.getLocation() : null;
    }
    
    private synchronized void clearBuffer() {
        buffer_ = new PredictionResult[bufferSize_];
        position_ = -1;
    }
    
    private synchronized void addToBuffer(PredictionResult r) {
        // Wraps from 2 back to 0, so each add overwrites the oldest result.
        ++position_;
        if (position_ >= bufferSize_) {
            position_ = 0;
        }
        buffer_[position_] = r;
    }
}
