// Stand-in for com.tdameritrade.bootstrap.loadbalancer.balancing.AddressRequest of the outside
// load-balancer client library, which no registry serves.
package com.tdameritrade.bootstrap.loadbalancer.balancing;

/**
 * Asks for the nodes of a service on behalf of a login.
 */
public class AddressRequest {
    private final String login;
    private final String service;

    private AddressRequest(String login, String service) {
        this.login = login;
        this.service = service;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getLogin() {
        return login;
    }

    public String getService() {
        return service;
    }

    public static class Builder {
        private String login;
        private String service;

        public Builder login(String login) {
            this.login = login;
            return this;
        }

        public Builder service(String service) {
            this.service = service;
            return this;
        }

        public AddressRequest build() {
            return new AddressRequest(login, service);
        }
    }
}
