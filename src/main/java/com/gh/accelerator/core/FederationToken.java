/*
 * Holds a temporary access key, secret key, security token and expiration. All four are public
 * mutable fields, set by the constructor, and toString prints every one of them.
 */
package com.gh.accelerator.core;

public class FederationToken {

    public String tempAk;
    public String tempSk;
    public String securityToken;
    public long expiration;

    public FederationToken(String ak, String sk, String token, long expiration) {
        this.tempAk = ak;
        this.tempSk = sk;

        this.securityToken = token;
        this.expiration = expiration;
    }


    @Override
    public String toString() {
        return new StringBuilder("FederationToken [tempAk=").append(tempAk).append(", tempSk=").append(tempSk).append(", securityToken=").append(securityToken)
                .append(", expiration=").append(expiration).append("]").toString();
    }
}
