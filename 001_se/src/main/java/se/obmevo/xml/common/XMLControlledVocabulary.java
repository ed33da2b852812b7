/*
 * Contract for a vocabulary term exposed as one string value.
 */
package se.obmevo.xml.common;

public interface XMLControlledVocabulary {
    public String getValue();
}
