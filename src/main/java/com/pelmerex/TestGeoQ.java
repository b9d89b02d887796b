/*
 * Shows, as a set of private example methods, how the SDK singleton is initialized, how a session
 * is opened, and how each place, user and group service is called. Every service call takes the
 * auth of GeoQSDK's default configuration and a CallbackListener, and results are read only inside
 * that listener. On success the listener casts the untyped object to the service's own
 * ParametersOut and reads getMessage().getData(); on error it prints the code and message. Where
 * one step needs another to have finished, the second call is placed inside the first call's
 * onSuccess or onWarning.
 */
package com.pelmerex;

import soa.api.common.services.Count;
import soa.api.common.services.ResourceId;
import soa.api.group.UserGroup_CreateService;
import soa.api.group.UserGroup_DeleteService;
import soa.api.group.UserGroup_FindGroupnameService;
import soa.api.group.UserGroup_JoinService;
import soa.api.group.UserGroup_LeaveService;
import soa.api.group.UserGroup_ListService;
import soa.api.group.UserGroup_SubscriptionService;
import soa.api.place.Place_CountService;
import soa.api.place.Place_CreateService;
import soa.api.place.Place_FindPlacenameService;
import soa.api.place.Place_InfoService;
import soa.api.place.Place_ListService;
import soa.api.place.Place_NearbyService;
import soa.api.place.Place_UpdateService;
import soa.api.user.Account;
import soa.api.user.Data;
import soa.api.user.User_CreateAnonymousService;
import soa.api.user.User_CreateService;
import soa.api.user.User_DeleteService;
import soa.api.user.User_FindUsernameService;
import soa.api.user.User_InfoService;
import soa.api.user.User_ListService;
import soa.api.user.User_NearbyService;
import soa.api.user.User_UpdateService;

/**
 * The class holds no state; each method builds its own request and listener, so any one of them
 * can be copied out and used alone.
 */
public class TestGeoQ {

	public static void main(String[] args) {
		new TestGeoQ();
	}
	
	/**
	 * Initializes the SDK with an app id and API key; the success callback does nothing, so work
	 * that must follow setup has to go inside onSuccess, as loginAsApplication does.
	 */
	private void initialize(){
		GeoQSDK.getInstance().initialize("my-assigned-appid", "my-assigned-apikey", new CallbackListener() {
			@Override
			public void onSuccess(Object object) {}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				// Error carries a code and a message; this one-line print is the error handling
				// used throughout.
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
	}
	
	/**
	 * Logging in as the application is made from initialize's onSuccess rather than right after
	 * initialize(...) returns, which ties the login to the moment initialization reports success.
	 */
	private void loginAsApplication(){
		GeoQSDK.getInstance().initialize("my-assigned-appid", "my-assigned-apikey", new CallbackListener() {
			@Override
			public void onSuccess(Object object) {
				// Runs only after initialization succeeded; if initialization fails, the outer
				// onError prints and no login is attempted.
				GeoQSDK.getInstance().loginAsApplication("my-assigned-secretkey", new CallbackListener() {
					@Override
					public void onSuccess(Object object) {}
					
					@Override
					public void onError(com.pelmerex.Error error) {
						// Login failures land here, kept apart from the outer onError that reports
						// initialization failures.
						System.out.println(error.getCode() + " - " + error.getMessage());
					}
				});
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				// A failed initialize stops here, so loginAsApplication is not called.
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
	}
	
	/**
	 * Opens a session for this device from a refresh token, the same kind of value
	 * soaApiUserAnonymousUserCreation prints on success; unlike loginAsApplication, it is not
	 * wrapped in initialize here.
	 */
	private void loginAsDevice(){
		GeoQSDK.getInstance().loginAsDevice("my-assigned-refreshToken", new CallbackListener() {
			@Override
			public void onSuccess(Object object) {}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
	}
	
	/**
	 * Opens a session with a username and password, the pair that soaApiUserCreation sets on a new
	 * user.
	 */
	private void loginAsUser(){
		GeoQSDK.getInstance().loginAsUser("username", "password", new CallbackListener() {
			@Override
			public void onSuccess(Object object) {}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
	}
        
        //Place API
        private void soaApiPlaceCount() {
                // Services with no input fields are fetched with NewInstance.getInstance() and
                // given null as the second argument to execute, whereas the input-data form passes
                // its fields through the getInputData() chain instead.
                Place_CountService.NewInstance.getInstance().execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), null, new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                // The listener receives a plain Object; the cast to this service's
                                // ParametersOut is what gives typed access, and casting to another
                                // service's type would throw ClassCastException.
                                Place_CountService.ParametersOut parametersOut = (Place_CountService.ParametersOut)object;
                                // For this service getData() yields a Count, whose getTotalItems()
                                // is the figure printed.
                                Count count = parametersOut.getMessage().getData();
                                System.out.println(count.getTotalItems());
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        /**
         * Creation builds the request through getInputData(), chaining one setter per field and
         * ending in execute, which sends the collected fields with the auth.
         */
        private void soaApiPlaceCreation() {
                Place_CreateService.NewInstance.getInputData()
                        .setName("placeName")
                        .setDescription("placeDescription")                        
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {
                        @Override
                        public void onSuccess(Object object) {                                
                                Place_CreateService.ParametersOut parametersOut = (Place_CreateService.ParametersOut)object;
                                // The new place's id arrives wrapped in a ResourceId; it is the
                                // kind of value the Info and Update examples pass to
                                // setResourceId.
                                ResourceId resourceId = parametersOut.getMessage().getData();
                                // The id is only held in a local here; to call the id-based place
                                // methods later, a caller has to keep this string.
                                String id = resourceId.getResourceId();
                        }

                        @Override
                        public void onError(com.pelmerex.Error error) {
                                System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                });
        }
        
        private void soaApiPlaceFindByPlaceName() {
                // Looks places up by the name set here; no other filter is sent.
                Place_FindPlacenameService.NewInstance.getInputData()
                        .setName("planeName")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                Place_FindPlacenameService.ParametersOut parametersOut = (Place_FindPlacenameService.ParametersOut)object;
                                parametersOut.getMessage().getData();
                        }
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiPlaceInfo() {
                // Reads a single place, selected only by the id set below.
                Place_InfoService.NewInstance.getInputData()
                        .setResourceId("resourceId") //get your target resourceId
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                Place_InfoService.ParametersOut parametersOut = (Place_InfoService.ParametersOut)object;
                                parametersOut.getMessage().getData();
                        }
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiPlaceList() {
                // Same no-input form as soaApiPlaceCount, so getInstance() and the null argument
                // are used again; the list itself is reached through getData().
                Place_ListService.NewInstance.getInstance().execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), null, new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                // The cast and getData() mirror the count call; only the type
                                // returned differs.
                                Place_ListService.ParametersOut parametersOut = (Place_ListService.ParametersOut)object;
                                parametersOut.getMessage().getData();
                        }
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiPlaceNearBy() {
                // Latitude, longitude and distance are passed as strings, not numbers, so a value
                // like "40.5" goes in as text; this place search uses "5000" where the user search
                // below uses "1000".
                Place_NearbyService.NewInstance.getInputData()
                        .setLatitude("40.5")
                        .setLongitude("-3.6")
                        .setDistance("5000")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                Place_NearbyService.ParametersOut parametersOut = (Place_NearbyService.ParametersOut)object;
                                parametersOut.getMessage().getData();
                        }
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiPlaceUpdate() {
                // Only the description is changed here, and onSuccess reads nothing back.
                Place_UpdateService.NewInstance.getInputData()
                        .setResourceId("resourceId")
                        .setDescription("new description")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        
        //User API                
        private void soaApiUserAnonymousUserCreation() {
                // Creates a user from device details alone, with no username or password. Two
                // callbacks can follow: onSuccess prints the new id and refresh token, while
                // onWarning takes a ticket from the message and logs in with it.
                User_CreateAnonymousService.NewInstance.getInputData()
                        .setDeviceId("deviceID value")
                        .setDevice("Samsung S4")
                        .setPlatform("android")
                        .setVersion("4.1.2")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
                        @Override
                        public void onSuccess(Object object) {                                
                                User_CreateAnonymousService.ParametersOut parametersOut = (User_CreateAnonymousService.ParametersOut)object;
                                // Data bundles the resource id with a refresh token; the printed
                                // token is the kind of value loginAsDevice is given in the method
                                // above.
                                Data data = parametersOut.getMessage().getData();
                                System.out.println(data.getResourceId());
                                System.out.println(data.getRefreshToken());
                        }

                        @Override
                        public void onError(com.pelmerex.Error error) {
                                System.out.println(error.getCode() + " - " + error.getMessage());
                        }

                        // onWarning still receives a ParametersOut, but the useful part here is
                        // getTicket() on the message, not getData().
                        @Override
                        public void onWarning(Object object)
                        {
                                // Same cast as in onSuccess: warnings carry a full ParametersOut
                                // for this service.
                                User_CreateAnonymousService.ParametersOut parametersOut = (User_CreateAnonymousService.ParametersOut)object;
                                String ticket = parametersOut.getMessage().getTicket();
                                // The ticket is passed straight to loginAsDevice, so the device is
                                // logged in from within the warning path without a separate call.
                                GeoQSDK.getInstance().loginAsDevice(ticket, new CallbackListener() {
                                        @Override
                                        public void onSuccess(Object object) {}

                                        @Override
                                        public void onError(com.pelmerex.Error error) {
                                                // A failed ticket login is reported here, inside the
                                                // warning path, not through the creation's own
                                                // onError.
                                                System.out.println(error.getCode() + " - " + error.getMessage());
                                        }
                                });
                        }
                });
        }
        
        private void soaApiUserCreation() {
                // Full creation chains device details together with username, password and email;
                // the returned id comes in a ResourceId, just as for place creation.
                User_CreateService.NewInstance.getInputData()
                        .setDeviceId("deviceID value")
                        .setDevice("Samsung S4")
                        .setPlatform("android")
                        .setVersion("4.1.2")
                        .setUsername("username")
                        .setPassword("password")
                        .setEmail("email-account@domain.com")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                User_CreateService.ParametersOut parametersOut = (User_CreateService.ParametersOut)object;
                                ResourceId resourceId = parametersOut.getMessage().getData();
                                System.out.println(resourceId.getResourceId());
                        }
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiUserDelete() {
                // Deletes the user with this id; success carries nothing the listener reads.
                User_DeleteService.NewInstance.getInputData()
                        .setResourceId("resourceId")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiUserFindUsersByName() {
                // Searches users by the name set here; the results are reached through getData().
                User_FindUsernameService.NewInstance.getInputData()
                        .setName("nameToSearchFor")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                User_FindUsernameService.ParametersOut parametersOut = (User_FindUsernameService.ParametersOut)object;
                                parametersOut.getMessage().getData();
                        }
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        /**
         * Group creation mirrors place creation: a name and description go in, and a ResourceId
         * comes out whose id identifies the group for Delete, Join and Leave.
         */
        private void soaApiUserGroupCreation() {
                UserGroup_CreateService.NewInstance.getInputData()
                        .setName("groupName")
                        .setDescription("Description")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                UserGroup_CreateService.ParametersOut parametersOut = (UserGroup_CreateService.ParametersOut)object;
                                ResourceId resourceId = parametersOut.getMessage().getData();
                                // As with places, the group id stays in a local; Delete, Join and
                                // Leave each need it.
                                String id = resourceId.getResourceId();
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiUserGroupDeletion() {
                // Only the group's id is sent, and success returns nothing that is read.
                UserGroup_DeleteService.NewInstance.getInputData()
                        .setResourceId("groupResourceId") //Get your groupId
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiUserGroupFindGroupsByName() {
                UserGroup_FindGroupnameService.NewInstance.getInputData()
                        .setName("groupName")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                UserGroup_FindGroupnameService.ParametersOut parametersOut = (UserGroup_FindGroupnameService.ParametersOut)object;
                                parametersOut.getMessage().getData();
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiUserGroupJoin() {
                // Join takes two ids: the group goes in setResourceId and the other resource id in
                // setId; Leave below uses the same pair.
                UserGroup_JoinService.NewInstance.getInputData()
                        .setResourceId("groupResourceId") //Get your groupId
                        .setId("resourceId")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiUserGroupLeave() {
                // Leave is called with the same pair of setters as Join.
                UserGroup_LeaveService.NewInstance.getInputData()
                        .setResourceId("groupResourceId") //Get your groupId
                        .setId("resourceId")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiUserGroupList() {
                // Lists groups with the no-input form; null again fills the input argument.
                UserGroup_ListService.NewInstance.getInstance().execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), null, new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                UserGroup_ListService.ParametersOut parametersOut = (UserGroup_ListService.ParametersOut)object;
                                parametersOut.getMessage().getData();
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiUserGroupSubscriptions() {
                // Subscriptions also take no input fields; only the auth is sent.
                UserGroup_SubscriptionService.NewInstance.getInstance().execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), null, new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                UserGroup_SubscriptionService.ParametersOut parametersOut = (UserGroup_SubscriptionService.ParametersOut)object;
                                parametersOut.getMessage().getData();
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiUserInfo() {
                // The id here is one kept from an earlier creation; the result is read for its
                // email.
                User_InfoService.NewInstance.getInputData()
                        .setResourceId("saved-resourceId")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
                        @Override
                        public void onSuccess(Object object) {                                
                                User_InfoService.ParametersOut parametersOut = (User_InfoService.ParametersOut)object;
                                // Account is the type getData() returns for this service;
                                // getEmail() is one of its fields.
                                Account account = parametersOut.getMessage().getData();
                                System.out.println(account.getEmail());
                        }

                        @Override
                        public void onError(com.pelmerex.Error error) {
                                System.out.println(error.getCode() + " - " + error.getMessage());
                        }
                });
        }
        
        private void soaApiUserList() {
                // Lists users with the no-input form, like the place and group lists.
                User_ListService.NewInstance.getInstance().execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), null, new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                User_ListService.ParametersOut parametersOut = (User_ListService.ParametersOut)object;
                                parametersOut.getMessage().getData();
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        private void soaApiUserNearby() {
                // Same three string inputs as the place search, here with "1000" as the distance.
                User_NearbyService.NewInstance.getInputData()
                        .setLatitude("40.5")
                        .setLongitude("-3.6")
                        .setDistance("1000")
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			@Override
			public void onSuccess(Object object) {                                
                                User_NearbyService.ParametersOut parametersOut = (User_NearbyService.ParametersOut)object;
                                parametersOut.getMessage().getData();
			}
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
        
        
        private void soaApiUserUpdate() {
                // Sets the notifications token on the user named by the resource id; the token is
                // sent as an opaque string.
                User_UpdateService.NewInstance.getInputData()
                        .setResourceId("resourceId")
                        .setNotificationsToken("g3hj21ghj12g3g234h24g4")                        
                        .execute(GeoQSDK.getInstance().getDefaultConfiguration().getAuth(), new CallbackListener() {			
			// Empty success handler: the update returns nothing that is read here.
			@Override
			public void onSuccess(Object object) {      
                        }
			
			@Override
			public void onError(com.pelmerex.Error error) {
				System.out.println(error.getCode() + " - " + error.getMessage());
			}
		});
        }
}
