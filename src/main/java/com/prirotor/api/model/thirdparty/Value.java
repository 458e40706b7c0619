/*
 * A value/label pair, with an optional face count kept as text. Equality and hashing use only
 * value and label, so numberOfFaces plays no part when instances are compared or stored in
 * hash-based collections.
 */
package com.prirotor.api.model.thirdparty;

import android.util.Log;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Value  {
    private String value = "";
    private String label = "";
    private String numberOfFaces;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNumberOfFaces() {
        return numberOfFaces;
    }

    /**
     * Parses the stored text, and any NumberFormatException is logged and gives 0: "12" gives 12,
     * while "abc", " 3" (spaces are not trimmed) and null all give 0.
     */
    public int getNumberOfFacesAsInt(){
        int number= 0;
        try {
            number = Integer.valueOf(numberOfFaces);
        }catch (NumberFormatException en ){
            Log.d("Value",en.getMessage());
        }
        return number;
    }

    public void setNumberOfFaces(String numberOfFaces) {
        this.numberOfFaces = numberOfFaces;
    }

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }

        // check if the same reference
        if (this == object) {
            return true;
        }

        // check if the object is not the same class type
        if (!(object instanceof Value)) {
            return false;
        }

        Value value = (Value) object;
        // Two instances are equal when label and value both match, even if their face counts
        // differ.
        return new EqualsBuilder().append(label, value.label).append(this.value, value.value).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances always share a hash
        // code.
        return new HashCodeBuilder(17, 37).append(value).append(label).toHashCode();
    }
}
