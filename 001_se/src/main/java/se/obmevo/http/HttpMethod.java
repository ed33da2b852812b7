package se.obmevo.http;

/**
 * Convenient HTTP methods enums
 */
public enum HttpMethod
{
  /**
   * HTTP methods offered by the HTTP helpers.
   */
  GET, PUT, POST
}
