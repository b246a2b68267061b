/*
 * Abstraction for host name lookup. SYSTEM resolves through InetAddress.getAllByName and returns
 * every address found as a list.
 */
package com.gh.accelerator.core;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

public interface DnsResolver {

    List<InetAddress> lookup(String name) throws UnknownHostException;

    public static final DnsResolver SYSTEM = new DnsResolver() {
        public List<InetAddress> lookup(String name) throws UnknownHostException {
            if (name == null) {
                throw new UnknownHostException("hostname == null");
            }
            // A NullPointerException from the platform lookup is rethrown as UnknownHostException
            // with the original as its cause, so callers only handle one exception type.
            try {
                return Arrays.asList(InetAddress.getAllByName(name));
            } catch (NullPointerException e) {
                UnknownHostException unknownHostException =
                        new UnknownHostException("Broken system behaviour for dns lookup of " + name);
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        }
    };

}
