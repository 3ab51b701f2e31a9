/*
 * Base for payload value decoders: each instance may hold child decoders in ins, built by
 * reflection from a class set chosen by the subclass's simple name. Two shared static instances
 * exist, one per reader model, and they are created in declaration order when the class loads.
 * Callers set the tag result object with setTagRst, then pass value bytes with setVOfTlv, which
 * stores them and runs analysis at once.
 */
package com.elmeno.uhf.lib.adapters.newland.analysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 具体的分析
 */
public abstract class ValueOfTLVAnalyticRules {

    public static ValueOfTLVAnalyticRules urm300 = new URM300ValueOfTLVAnalyticRules();
    public static ValueOfTLVAnalyticRules urf520 = new URF520ValueOfTLVAnalyticRules();

    /**
     * Child decoders created in the constructor; it stays empty when getGrandChildren returns
     * null.
     */
    public ArrayList<ValueOfTLVAnalyticRules> ins = new ArrayList<>();
    /**
     * Result object shared with the decoders through setTagRst; analysis subclasses read it
     * through getAnalysedValue.
     */
    Tag tagRst;

    byte[] vOfTlv;
    byte tagInInvData;


    public abstract void analysis();
    public abstract byte getTag();
    public byte getTagInInvData() {
        return tagInInvData;
    }

    public void setTagRst(Tag tagRst){
        this.tagRst = tagRst;
    }

    public void setVOfTlv(byte[] vOfTlv){
        this.vOfTlv = vOfTlv;
        analysis();
    }
    public ValueOfTLVAnalyticRules(){
        // getTag is a virtual call made before subclass fields are set, so it must not depend on
        // subclass state; both shown subclasses return the constant 0.
        tagInInvData = getTag();
        Set<Class<?>> grandChildren = getGrandChildren();
        if (grandChildren == null){
            return;
        }
        Iterator<Class<?>> iterator = grandChildren.iterator();
        while(iterator.hasNext()){
            Class<?> next = iterator.next();
            try {
                System.out.println("all child:" + next.getSimpleName());
                // Each listed class needs an accessible no-argument constructor and must extend
                // this class, or construction fails with a RuntimeException or ClassCastException.
                Object instance = next.newInstance();
                ins.add((ValueOfTLVAnalyticRules) instance);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        System.out.println("constructor : " + getClass().getSimpleName() + " instance " + this + " tagRst " + tagRst);
    }

    private  Set<Class<?>> getGrandChildren(){

        //protocol bytes 简单同名了
        Set<Class<?>> urm300ChildrenTLV = new HashSet<>(Arrays.asList(RSSI2.class, EPC2.class ,FREQ2.class,TID2.class));
        Set<Class<?>> mahcinaTLVIns = new HashSet<>(Arrays.asList(EPC.class,FREQ.class,TID.class,AntNum.class, EmbedData.class,
                RSSI.class,TIMESTAMP.class,PhaseValueStart.class, PhaseValueEnd.class, SWR.class));
        // The match uses the exact simple name, so any class with a different name, including the
        // children built here, gets null and an empty ins.
        if ("URF520ValueOfTLVAnalyticRules".equals(getClass().getSimpleName())) {
            return mahcinaTLVIns;
        }else if ("URM300ValueOfTLVAnalyticRules".equals(getClass().getSimpleName())){
            return urm300ChildrenTLV;
        }
        return null;
    }


}
