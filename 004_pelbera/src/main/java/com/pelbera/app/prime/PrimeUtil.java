/*
 * Holds no members, so only its implicit default constructor exists.
 */
package com.pelbera.app.prime;

public class PrimeUtil
{
}
