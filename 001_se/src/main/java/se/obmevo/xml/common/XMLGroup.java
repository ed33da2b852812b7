/*
 * Empty marker interface; unlike the others here it does not extend XMLNode.
 */
package se.obmevo.xml.common;

public interface XMLGroup {
    
}
