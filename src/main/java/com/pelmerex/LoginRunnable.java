/*
 * Authenticates against a server in one of four modes and stores the result on a shared
 * Configuration. run() calls execute(), which picks a login method by loginType. Each method looks
 * up the Configuration by connection name or the default one and sends a GET to its base URL with
 * api and apikey plus mode-specific extras. It parses the JSON reply into a SimplifiedMessage and,
 * on an OK reply with a non-empty token, writes the token, the device id and a new
 * GeoQAuthenticate back to that Configuration. Failures surface as exceptions that run() turns
 * into listener.onError, and success ends in listener.onSuccess(null). The readFully helpers drain
 * an InputStream into bytes or a string.
 */
package com.pelmerex;

import com.pelmerex.commands.ILogin;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import soa.api.common.Extra;
import soa.api.common.services.SimplifiedMessage;

public class LoginRunnable implements Runnable, ILogin {
  /**
   * Values accepted by execute(); any other value makes it return without calling the listener at
   * all.
   */
  public static final int LOGIN_AS_DEVICE = 1;
  public static final int LOGIN_AS_USER = 2;
  public static final int LOGIN_AS_APPLICATION = 3;
  public static final int LOGIN_AS_ANONYMOUS = 4;

  private int loginType = LoginRunnable.LOGIN_AS_DEVICE;
  private ICallbackListener listener = null;
  /**
   * Null selects GeoQSDK's default configuration instead of a named one.
   */
  private String connectionName = null;
  private Gson gson = null;

  /**
   * Uses the default configuration. The listener is called from execute() and run() without a null
   * check, so it must not be null.
   */
  public LoginRunnable(int loginType, ICallbackListener listener) {
    this.loginType = loginType;
    this.listener = listener;
    this.gson = new Gson();
  }

  public LoginRunnable(String connectionName, int loginType, ICallbackListener listener) {
    this.connectionName = connectionName;
    this.loginType = loginType;
    this.listener = listener;
    this.gson = new Gson();
  }

  /**
   * Reads in 1024-byte chunks until end of stream. A read error is logged and rethrown as an
   * unchecked exception, so a partial read is never returned. The stream is not closed here.
   */
  private ByteArrayOutputStream readFully(InputStream inputStream) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int length = 0;
    try {
      while ((length = inputStream.read(buffer)) != -1) {
        baos.write(buffer, 0, length);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new RuntimeException(ex);
    }
    return baos;
  }

  /**
   * When this is called directly, exceptions from the login methods reach the caller and the
   * listener is not told; run() wraps it so they are reported.
   */
  public void execute() {
    switch (this.loginType) {
      case LoginRunnable.LOGIN_AS_ANONYMOUS:
        this.loginAsAnonymous();
        break;
      case LoginRunnable.LOGIN_AS_APPLICATION:
        this.loginAsApplication();
        break;
      case LoginRunnable.LOGIN_AS_DEVICE:
        this.loginAsDevice();
        break;
      case LoginRunnable.LOGIN_AS_USER:
        this.loginAsUser();
        break;
      default:
        return;
    }
    // Reached only after the chosen login method returned normally, so a thrown error never also
    // reports success.
    this.listener.onSuccess(null);
  }

  @Override
  @SneakyThrows
  public void loginAsAnonymous(){
    Configuration config = this.connectionName != null ? GeoQSDK.getInstance().getConfiguration(this.connectionName) : GeoQSDK.getInstance().getDefaultConfiguration();
    String url = config.getBaseURL() + "json/auth/user";
    List<Extra> aExtra = new ArrayList<>();
    aExtra.add(new Extra("api",config.getApi()));
    aExtra.add(new Extra("apikey",config.getApikey()));
    String response = Utility.getInstance().retrieveGetString(url,"",false,null,null,null,aExtra);
    SimplifiedMessage oMessage;
    try {
      // Gson returns null for a null or empty body, which the next check reports as a connection
      // error; malformed JSON propagates as JsonParseException.
      oMessage = gson.fromJson(response, SimplifiedMessage.class);
    } catch (JsonParseException e) {
      throw e;
    }
    if (oMessage == null) {
      throw new Exception("Connection error");
    }

    // The match is exact and case-sensitive; a reply with code E1 and message bad key becomes the
    // exception text "E1: bad key".
    if (!oMessage.getResponse().equals("OK")) {
      throw new Exception(oMessage.getMessageCode()+": "+oMessage.getMessage());
    }

    String accessToken = oMessage.getAuthenticate().getToken();
    // The token must be non-null and non-empty. The Configuration is updated before the
    // GeoQAuthenticate is built, so both carry the same token.
    if (accessToken != null && accessToken.length()>0 ){
      config.setToken(accessToken);
      config.setDeviceId(oMessage.getAuthenticate().getResourceId());

      GeoQAuthenticate auth = new GeoQAuthenticate(config.getEnvironment(), "1.0");

      auth.setApi(config.getApi());
      auth.setApikey(config.getApikey());
      auth.setDefaultSerializerClass(oMessage.getAuthenticate().getSerializerClass());
      auth.setToken(accessToken);
      auth.setUserType(GeoQAuthenticate.ANONYMOUS_AUTH);
      // Hands this runnable to the authenticate object as its ILogin.
      auth.setLogin(this);

      config.setAuth(auth);
    }
    else {
      throw new Exception("Connection error");
    }
  }

  @Override
  @SneakyThrows
  public void loginAsApplication() {
    Configuration config = this.connectionName != null ? GeoQSDK.getInstance().getConfiguration(this.connectionName) : GeoQSDK.getInstance().getDefaultConfiguration();
    String url = config.getBaseURL() + "json/auth";
    List<Extra> aExtra = new ArrayList<>();
    aExtra.add(new Extra("api",config.getApi()));
    aExtra.add(new Extra("apikey",config.getApikey()));
    aExtra.add(new Extra("secretkey",config.getSecretkey()));
    String response = Utility.getInstance().retrieveGetString(url,"",false,null,null,null,aExtra);
    SimplifiedMessage oMessage;
    try {
      oMessage = gson.fromJson(response, SimplifiedMessage.class);
    } catch (JsonParseException e) {
      throw e;
    }
    if (oMessage == null) {
      throw new Exception("Connection error");
    }

    if (!oMessage.getResponse().equals("OK")) {
      throw new Exception(oMessage.getMessageCode()+": "+oMessage.getMessage());
    }

    String accessToken = oMessage.getAuthenticate().getToken();
    if (accessToken != null && accessToken.length()>0 ){
      config.setToken(accessToken);
      config.setDeviceId(oMessage.getAuthenticate().getResourceId());

      GeoQAuthenticate auth = new GeoQAuthenticate(config.getEnvironment(), "1.0");

      auth.setApi(config.getApi());
      auth.setApikey(config.getApikey());
      auth.setDefaultSerializerClass(oMessage.getAuthenticate().getSerializerClass());
      auth.setToken(accessToken);
      auth.setSecretKey(config.getSecretkey());
      auth.setUserType(GeoQAuthenticate.APPLICATION_USER_AUTH);
      auth.setLogin(this);

      config.setAuth(auth);
    }
    else {
      throw new Exception("Connection error");
    }
  }

  @Override
  @SneakyThrows
  public void loginAsDevice() {
    Configuration config = this.connectionName != null ? GeoQSDK.getInstance().getConfiguration(this.connectionName) : GeoQSDK.getInstance().getDefaultConfiguration();
    String url = config.getBaseURL() + "json/auth/user";
    List<Extra> aExtra = new ArrayList<>();
    aExtra.add(new Extra("api",config.getApi()));
    aExtra.add(new Extra("apikey",config.getApikey()));
    //Obtiene Token Phone
    aExtra.add(new Extra("refreshToken",config.getRefreshToken()));
    String response = Utility.getInstance().retrieveGetString(url,"",false,null,null,null,aExtra);
    SimplifiedMessage oMessage;
    try {
      oMessage = gson.fromJson(response, SimplifiedMessage.class);
    } catch (JsonParseException e) {
      throw e;
    }
    if (oMessage == null) {
      throw new Exception("Connection error");
    }

    if (!oMessage.getResponse().equals("OK")) {
      throw new Exception(oMessage.getMessageCode()+": "+oMessage.getMessage());
    }

    String accessToken = oMessage.getAuthenticate().getToken();
    if (accessToken != null && accessToken.length()>0 ){
      config.setToken(accessToken);
      config.setDeviceId(oMessage.getAuthenticate().getResourceId());

      GeoQAuthenticate auth = new GeoQAuthenticate(config.getEnvironment(), "1.0");

      auth.setApi(config.getApi());
      auth.setApikey(config.getApikey());
      auth.setDefaultSerializerClass(oMessage.getAuthenticate().getSerializerClass());
      auth.setToken(accessToken);
      auth.setUserType(GeoQAuthenticate.REGISTERED_MOBILE_AUTH);
      auth.setLogin(this);

      config.setAuth(auth);
    }
    else {
      throw new Exception("Connection error");
    }
  }

  @Override
  @SneakyThrows
  public void loginAsUser() {
    Configuration config = this.connectionName != null ? GeoQSDK.getInstance().getConfiguration(this.connectionName) : GeoQSDK.getInstance().getDefaultConfiguration();
    String url = config.getBaseURL() + "json/auth/user";
    List<Extra> aExtra = new ArrayList<>();
    aExtra.add(new Extra("api",config.getApi()));
    aExtra.add(new Extra("apikey",config.getApikey()));
    aExtra.add(new Extra("user",config.getUser()));
    aExtra.add(new Extra("password",config.getPassword()));
    String response = Utility.getInstance().retrieveGetString(url,"",false,null,null,null,aExtra);
    SimplifiedMessage oMessage;
    try {
      oMessage = gson.fromJson(response, SimplifiedMessage.class);
    } catch (JsonParseException e) {
      throw e;
    }
    if (oMessage == null) {
      throw new Exception("Connection error");
    }

    if (!oMessage.getResponse().equals("OK")) {
      throw new Exception(oMessage.getMessageCode()+": "+oMessage.getMessage());
    }

    String accessToken = oMessage.getAuthenticate().getToken();
    if (accessToken != null && accessToken.length()>0 ){
      config.setToken(accessToken);
      config.setDeviceId(oMessage.getAuthenticate().getResourceId());

      GeoQAuthenticate auth = new GeoQAuthenticate(config.getEnvironment(), "1.0");

      auth.setApi(config.getApi());
      auth.setApikey(config.getApikey());
      auth.setDefaultSerializerClass(oMessage.getAuthenticate().getSerializerClass());
      auth.setToken(accessToken);
      auth.setUser(config.getUser());
      auth.setPassword(config.getPassword());
      auth.setUserType(GeoQAuthenticate.REGISTERED_USER_AUTH);
      auth.setLogin(this);

      config.setAuth(auth);
    }
    else {
      throw new Exception("Connection error");
    }
  }

  /**
   * An empty stream gives a zero-length array.
   */
  public byte[] readFullyAsBytes(InputStream inputStream) {

    return readFully(inputStream).toByteArray();
  }

  /**
   * Decodes only after the whole stream is read; an unknown encoding name throws
   * UnsupportedEncodingException.
   */
  public String readFullyAsString(InputStream inputStream, String encoding)
      throws UnsupportedEncodingException {
    return readFully(inputStream).toString(encoding);
  }

  /**
   * Failures reach the listener in every mode, with the fixed code "-1" and the
   * exception's message.
   */
  @Override
  public void run() {
    try {
      this.execute();
    }
    catch (Exception ex){
      // getMessage() can be null, so the error text passed on may be null.
      Error oError = new Error("-1",ex.getMessage());
      this.listener.onError(oError);
    }
  }
}
