/*
 * Holds one trigger event's responsibility plus extra key-value details parsed from a
 * tab-separated string, and prints them as one comma-joined line.
 */
package com.fenrovex.glp.rules;

import java.util.HashMap;

public class triggerdata {

    String userid = "userid";
    Responsibilities responsibility;
    public HashMap<String,String> otherinfoprovided;

    /**
     * kvm must be non-null. "" leaves the map empty, and "a:1\tb:2" gives {a=1, b=2}. An entry
     * without a colon throws, and a repeated key keeps its last value.
     */
    triggerdata(Responsibilities responsibility, String kvm){
        this.responsibility = responsibility;
        otherinfoprovided = new HashMap<String,String>();
        if (!kvm.isEmpty()) {
            String[] splits = kvm.split("\t");//tab-separated "key:value" entries
            for (String s : splits) {
                String[] subsplits = s.split(":");
                String key = subsplits[0];
                String value = subsplits[1];
                otherinfoprovided.put(key, value);
            }
        }
    }
    public String toString(){
        String infostring  ="";
        for ( String s : otherinfoprovided.keySet()){
            infostring=infostring+ String.format("[%s:%s] ",s,otherinfoprovided.get(s));
        }
        return String.format("%s,%s,%s",userid,responsibility,infostring);
    }


}
