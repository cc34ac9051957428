// Stand-in for VolleyPlus's com.android.volley.error.AuthFailureError: the served Volley 1.2.1 one under this name.
package com.android.volley.error;

public class AuthFailureError extends com.android.volley.AuthFailureError {
}
