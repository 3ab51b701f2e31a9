/*
 * Represents one tag identified by its EPC and TID strings, together with a read count that starts
 * at 1. Equality and hashing use only EPC and TID, so two reads of the same tag compare equal even
 * when their counts differ. That lets an existing entry in a hash-based collection be found and
 * its count updated.
 */
package com.elmeno.uhf.lib.serialport.bean;

import java.util.Objects;

/**
 * Tag
 */
public class Tag {
    /**
     * EPC
     */
    String EPC;
    /**
     * TID
     */
    String TID;
    /**
     * 读次数
     */
    int invTimes;

    /**
     * The count starts at 1 so a new tag already counts its first read; TagBuilder.build uses this
     * constructor, so built tags start at 1 too.
     */
    public Tag() {
        invTimes = 1;
    }

    public static final class TagBuilder {
        private String EPC;
        private String TID;

        private TagBuilder() {
        }

        public static TagBuilder aTag() {
            return new TagBuilder();
        }

        /**
         * Only EPC and TID are copied from the builder; the count keeps the value set by the
         * constructor.
         */
        public Tag build() {
            Tag tag = new Tag();
            tag.setEPC(EPC);
            tag.setTID(TID);
            return tag;
        }

        public TagBuilder withEPC(String EPC) {
            this.EPC = EPC;
            return this;
        }

        public TagBuilder withTID(String TID) {
            this.TID = TID;
            return this;
        }
    }

    /**
     * invTimes is not compared, so a changed count does not change equality; two null EPCs count
     * as equal through Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Tag tag = (Tag) o;
        return Objects.equals(EPC, tag.EPC) && Objects.equals(TID, tag.TID);
    }

    public String getEPC() {
        return EPC;
    }

    public int getInvTimes() {
        return invTimes;
    }

    public String getTID() {
        return TID;
    }

    @Override
    public int hashCode() {
        return Objects.hash(EPC, TID);
    }

    public void setEPC(String EPC) {
        this.EPC = EPC;
    }

    /**
     * The hash does not use the count, so a tag held in a hash set stays findable after this call;
     * changing EPC or TID while it is held there changes its hash.
     */
    public void setInvTimes(int invTimes) {
        this.invTimes = invTimes;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }
}
