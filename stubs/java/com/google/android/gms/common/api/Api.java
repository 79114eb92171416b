// Stand-in for Play services' Api: only names a service for GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public class Api {
}
