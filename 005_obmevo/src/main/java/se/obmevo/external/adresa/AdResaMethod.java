package se.obmevo.external.adresa;

import se.obmevo.http.HttpMethod;

/**
 * The available AdResa methods and their http methods.
 */
public enum AdResaMethod {
	GET_EDITION("GetEdition", HttpMethod.GET),
	GET_PARUTION("GetParution", HttpMethod.GET),
	GET_RESA("GetResa", HttpMethod.GET),
	GET_TITRE("GetTitre", HttpMethod.GET),
	SET_INFO("SetInfo", HttpMethod.POST);

	private String mstrMethodName;
	private HttpMethod mMethodHttp;

	/**
	 * @param strMethodName The method name
	 * @param methodHttp The http method
	 */
	private AdResaMethod(String strMethodName, HttpMethod methodHttp) {
		mstrMethodName = strMethodName;
		mMethodHttp = methodHttp;
	}

	/**
	 * @return The http method
	 */
	public HttpMethod getHttpMethod() {
		return mMethodHttp;
	}

	/**
	 * @return The method name
	 */
	public String getMethodName() {
		return mstrMethodName;
	}

	/**
	 * @param strMethodID The method id to parse
	 * @return The parsed method
	 */
	public static AdResaMethod parse(String strMethodID) {
		// Matching is exact and case-sensitive.
		if ("GetEdition".equals(strMethodID)) {
			return GET_EDITION;
		}
		if ("GetParution".equals(strMethodID)) {
			return GET_PARUTION;
		}
		if ("GetResa".equals(strMethodID)) {
			return GET_RESA;
		}
		if ("GetTitre".equals(strMethodID)) {
			return GET_TITRE;
		}
		if ("SetInfo".equals(strMethodID)) {
			return SET_INFO;
		}
		// Unknown and null ids fall back to GET_TITRE rather than failing.
		return GET_TITRE;
	}
}
