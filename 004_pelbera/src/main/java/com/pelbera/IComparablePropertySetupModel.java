/*
 * Joins the comparable setup-model and property-model contracts in one type.
 */
package com.pelbera;

public interface IComparablePropertySetupModel<T> extends IComparableSetupModel<T>, IPropertyModel
{}
