/*
 * Holds the session state for a versioned web API and gets an auth token through one of four login
 * flows. The constructor builds the versioned URL once. Each loginAs method appends an endpoint
 * path to that URL, sends its credentials as GET parameters through the Utility singleton, and
 * parses the JSON reply with Gson into a SimplifiedMessage. On an OK reply with a non-empty token
 * it stores the token, serializer class, credentials and user type in the shared fields. Callers
 * read them back through the getters, so those fields stay null until a login succeeds or a setter
 * is called.
 */
package com.pelmerex;

import android.util.Log;

import com.pelmerex.commands.ILogin;
import com.google.gson.Gson;

import java.util.ArrayList;

import soa.api.common.Extra;
import soa.api.common.services.SimplifiedMessage;

public class GeoQAuthenticate {

    /**
     * Codes stored through setUserType: the anonymous, app, registered-mobile and registered-user
     * logins set 4, 1, 3 and 2, and nothing shown here sets 0.
     */
    public static final int PLATFORM_AUTH = 0;
    public static final int APPLICATION_USER_AUTH = 1;
    public static final int REGISTERED_USER_AUTH = 2;
    public static final int REGISTERED_MOBILE_AUTH = 3;
    public static final int ANONYMOUS_AUTH = 4;
    /**
     * Meant to be passed as strVersion; it is not final, so assigning it would change the version
     * for later instances.
     */
    public static String VERSION_1_0 = "1.0";
    private static final String LOG_TAG = null;
    private ILogin m_login = null;
    private String m_BaseURL = null;
    /**
     * Stays -1 until a login succeeds or setUserType is called, so -1 means no authenticated
     * session.
     */
    private int userType = -1;
    private String m_URL = null;
    private String m_strContext = null;
    private String m_strUser = null;
    private String m_strPassword = null;
    private String m_strApi = null;
    private String m_strApikey = null;
    private String m_strSecretKey = null;
    private String m_strRefreshToken = null;
    private String m_strToken = null;
    private String m_strDeviceId = null;
    private String m_strDefaultSerializer = null;
    /**
     * Second copy of the serializer class, written only by the logins, so restoreDefaultSerializer
     * can undo a later setDefaultSerializerClass.
     */
    private String m_strDefaultSerializerCopy = null;
    private String m_strEndUserId = null;
    private Gson gson = null;
    
    public GeoQAuthenticate ( String strBase, String strVersion ) {
        
        m_BaseURL = strBase;
        String strVerURL = strVersion;
        
        if ( m_BaseURL.endsWith("/") ){
            m_URL = m_BaseURL + strVerURL + "/";
        } else {
            m_URL = m_BaseURL + "/" + strVerURL + "/";
        }
        
        // One Gson instance is reused by every login to parse replies.
        gson = new Gson();
        
    }

    public String getApi() {
        return m_strApi;
    }

    public String getApikey() {
        return m_strApikey;
    }

    public String getBaseURL() {
        return m_BaseURL;
    }

    public String getContext() {
        return m_strContext;
    }

    public String getDefaultSerializerClass() {
        return m_strDefaultSerializer;
    }

    public String getDeviceId() {
        return m_strDeviceId;
    }

    public String getEndUserId() {
        return m_strEndUserId;
    }

    public ILogin getLogin() {
        return m_login;
    }

    public String getPassword() {
        return m_strPassword;
    }

    public String getRefreshToken() {
        return m_strRefreshToken;
    }

    public String getSecretKey() {
        return m_strSecretKey;
    }

    public String getToken() {
        return m_strToken;
    }

    public String getURL() {
        return m_URL;
    }

    public String getUser() {
        return m_strUser;
    }

    public int getUserType() {
        return userType;
    }

    
    /**
     * Requests json/auth/user with only api and apikey. It returns the token on success. If the
     * reply is OK but has no token, it returns the token as received (null or empty) and changes
     * no field. It returns null when the reply is missing or not OK.
     */
    public String loginAsAnonymous(String strApi, String strApikey) {

        SimplifiedMessage m = null;

        String strMyUrl = m_URL + "json/auth/user";

        ArrayList<Extra> arrParams = new ArrayList<Extra>();
        arrParams.add(new Extra("api", strApi));
        arrParams.add(new Extra("apikey", strApikey));

        String strReturn = Utility.getInstance().retrieveGetString(strMyUrl,
                "", false, null, null, null, arrParams);

        // Gson gives null for a null or empty reply string, and that case reaches the final else
        // and returns null.
        m = gson.fromJson(strReturn, SimplifiedMessage.class);

        if (m != null) {
            // Only the exact, case-sensitive text "OK" counts as success. Any other response is
            // logged with its message code and text.
            if (m.getResponse().equals("OK")) {

                String strAuthToken = m.getAuthenticate().getToken();

                if (strAuthToken != null && strAuthToken.length() > 0) {
                    m_strToken = strAuthToken;

                    m_strDefaultSerializer = m.getAuthenticate()
                            .getSerializerClass();

                    m_strDefaultSerializerCopy = m.getAuthenticate()
                            .getSerializerClass();

                    // Credentials are recorded only after a usable token arrives, so a failed
                    // login leaves the previous session's values in place.
                    setApi(strApi);
                    setApikey(strApikey);
                    // Anonymous and registered-user logins set context to "webapp". The other two
                    // logins leave whatever value was there before.
                    setContext("webapp");
                    setUserType(ANONYMOUS_AUTH);

                    return strAuthToken;
                } else {
                    Log.d(LOG_TAG, "Error en la en la generacion del token, a pesar de estar correcta la llamada");
                    return strAuthToken;
                }

            } else {
                Log.d(LOG_TAG, "Error debido a: " + m.getMessageCode() + " con mensaje: " + m.getMessage());
            }
        } else {
            Log.d(LOG_TAG, "Error en la llamada, no se ha generado nada");
        }

        return null;
    }

    

    
    /**
     * Uses json/auth rather than json/auth/user, adds secretkey to the parameters, and on success
     * also stores the secret key. Return values follow the same three cases as loginAsAnonymous.
     */
    public String loginAsAppAuth(String strApi, String strApikey, String strSecretKey) {

        SimplifiedMessage m = null;

        String strMyUrl = m_URL + "json/auth";

        ArrayList<Extra> arrParams = new ArrayList<Extra>();
        arrParams.add(new Extra("api", strApi));
        arrParams.add(new Extra("apikey", strApikey));
        arrParams.add(new Extra("secretkey", strSecretKey));

        String strReturn = Utility.getInstance().retrieveGetString(strMyUrl,
                "", false, null, null, null, arrParams);

        m = gson.fromJson(strReturn, SimplifiedMessage.class);

        if (m != null) {
            if (m.getResponse().equals("OK")) {

                String strAuthToken = m.getAuthenticate().getToken();

                if (strAuthToken != null && strAuthToken.length() > 0) {
                    m_strToken = strAuthToken;

                    m_strDefaultSerializer = m.getAuthenticate()
                            .getSerializerClass();

                    m_strDefaultSerializerCopy = m.getAuthenticate()
                            .getSerializerClass();

                    setApi(strApi);
                    setApikey(strApikey);
                    setSecretKey(strSecretKey);
                    setUserType(APPLICATION_USER_AUTH);
                    return strAuthToken;
                } else {
                    Log.d(LOG_TAG, "Error en la en la generacion del token, a pesar de estar correcta la llamada");
                    return strAuthToken;
                }
            } else {
                Log.d(LOG_TAG, "Error debido a: " + m.getMessageCode() + " con mensaje: " + m.getMessage());
            }

        } else {
            Log.d(LOG_TAG, "Error en la llamada, no se ha generado nada");
        }

        return null;
    }

    

    
    /**
     * Sends strToken under the parameter name refreshToken. On success it also stores the
     * resourceId from the reply as the device id. m_strRefreshToken is not touched.
     */
    public String loginAsRegisteredMobile(String strApi, String strApikey, String strToken) {

        SimplifiedMessage m = null;

        String strMyUrl = m_URL + "json/auth/user";

        ArrayList<Extra> arrParams = new ArrayList<Extra>();
        arrParams.add(new Extra("api", strApi));
        arrParams.add(new Extra("apikey", strApikey));
        arrParams.add(new Extra("refreshToken", strToken));

        String strReturn = Utility.getInstance().retrieveGetString(strMyUrl,
                "", false, null, null, null, arrParams);

        m = gson.fromJson(strReturn, SimplifiedMessage.class);

        if (m != null) {
            if (m.getResponse().equals("OK")) {

                String strAuthToken = m.getAuthenticate().getToken();

                if (strAuthToken != null && strAuthToken.length() > 0) {
                    m_strToken = strAuthToken;

                    m_strDefaultSerializer = m.getAuthenticate()
                            .getSerializerClass();

                    m_strDefaultSerializerCopy = m.getAuthenticate()
                            .getSerializerClass();

                    // The device id is set only by this flow; the other logins keep any earlier
                    // value.
                    m_strDeviceId = m.getAuthenticate().getResourceId();

                    setApi(strApi);
                    setApikey(strApikey);
                    setUserType(REGISTERED_MOBILE_AUTH);
                    return strAuthToken;
                } else {
                    Log.d(LOG_TAG, "Error en la en la generacion del token, a pesar de estar correcta la llamada");
                    return strAuthToken;
                }

            } else {
                Log.d(LOG_TAG, "Error debido a: " + m.getMessageCode() + " con mensaje: " + m.getMessage());
            }
        } else {
            Log.d(LOG_TAG, "Error en la llamada, no se ha generado nada");
        }

        return null;
    }
    

    
    /**
     * Sends user and password with api and apikey to json/auth/user. On success it stores all four
     * values and the context "webapp", and returns the token.
     */
    public String loginAsRegisteredUser(String strApi, String strApikey,
            String strUser, String strPassword) {

        SimplifiedMessage m = null;

        String strMyUrl = m_URL + "json/auth/user";

        ArrayList<Extra> arrParams = new ArrayList<Extra>();
        arrParams.add(new Extra("api", strApi));
        arrParams.add(new Extra("apikey", strApikey));
        arrParams.add(new Extra("user", strUser));
        arrParams.add(new Extra("password", strPassword));

        String strReturn = Utility.getInstance().retrieveGetString(strMyUrl,
                "", false, null, null, null, arrParams);

        m = gson.fromJson(strReturn, SimplifiedMessage.class);

        if (m != null) {
            if (m.getResponse().equals("OK")) {

                String strAuthToken = m.getAuthenticate().getToken();

                if (strAuthToken != null && strAuthToken.length() > 0) {
                    m_strToken = strAuthToken;

                    m_strDefaultSerializer = m.getAuthenticate()
                            .getSerializerClass();

                    m_strDefaultSerializerCopy = m.getAuthenticate()
                            .getSerializerClass();

                    setApi(strApi);
                    setApikey(strApikey);
                    setUser(strUser);
                    setPassword(strPassword);
                    setContext("webapp");
                    setUserType(REGISTERED_USER_AUTH);
                    return strAuthToken;
                } else {
                    Log.d(LOG_TAG, "Error en la en la generacion del token, a pesar de estar correcta la llamada");
                    return strAuthToken;
                }

            } else {
                Log.d(LOG_TAG, "Error debido a: " + m.getMessageCode() + " con mensaje: " + m.getMessage());
            }
        } else {
            Log.d(LOG_TAG, "Error en la llamada, no se ha generado nada");
        }

        return null;
    }
    

   
    /**
     * Before any successful login the copy is null, so calling this then sets the working
     * serializer to null.
     */
    public void restoreDefaultSerializer() {
        this.m_strDefaultSerializer = m_strDefaultSerializerCopy;
    }

    
    public void setApi(String m_strApi) {
        this.m_strApi = m_strApi;
    }

    
    public void setApikey(String m_strApikey) {
        this.m_strApikey = m_strApikey;
    }

    
    public void setContext(String m_strContext) {
        this.m_strContext = m_strContext;
    }

    
    /**
     * Changes only the working value; the copy set at login is kept, so restoreDefaultSerializer
     * can bring the login value back.
     */
    public void setDefaultSerializerClass(String strVal) {
        this.m_strDefaultSerializer = strVal;
    }

    
    public void setDeviceId(String m_strDeviceId) {
        this.m_strDeviceId = m_strDeviceId;
    }

    
    public void setEndUserId(String m_strEndUserId) {
        this.m_strEndUserId = m_strEndUserId;
    }

   
    public void setLogin(ILogin m_login) {
        this.m_login = m_login;
    }

    
    public void setPassword(String m_strPassword) {
        this.m_strPassword = m_strPassword;
    }

    
    public void setRefreshToken(String m_strRefreshToken) {
        this.m_strRefreshToken = m_strRefreshToken;
    }

    
    public void setSecretKey(String m_strSecretKey) {
        this.m_strSecretKey = m_strSecretKey;
    }

    
    public void setToken(String m_strToken) {
        this.m_strToken = m_strToken;
    }

    
    public void setUser(String m_strUser) {
        this.m_strUser = m_strUser;
    }

    
    public void setUserType(int userType) {
        this.userType = userType;
    }
}
