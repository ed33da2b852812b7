package com.pelbera.log;

/**
 * This interface is used to avoid external calls except the log method with a log decorator.
 */
public interface ILogDecorator {

}
