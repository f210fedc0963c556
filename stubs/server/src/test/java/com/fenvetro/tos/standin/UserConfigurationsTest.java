package com.fenvetro.tos.standin;

import com.fenvetro.tos.api.UserConfigurationResponse;
import com.fenvetro.tos.config.UserConfigData;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.invoker.beans.UserManagementDescriptor;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

/**
 * A configuration the user stores comes back on the user's next login while the server runs.
 */
class UserConfigurationsTest {
    @Test
    void storedConfigurationComesBackOnTheNextLogin() throws Exception {
        try (StandInConnection c = new StandInConnection()) {
            c.login("trader", "trader1");
            UserKey trader = UserKey.createCurrent("trader");
            UserConfigData grid = new UserConfigData(UserConfigurationType.GRID_SET, "My grid", null, "<GRID/>");
            c.call(UserManagementDescriptor.UPDATE_USER_ZIPPED_CONFIG, Object.class, trader, grid);

            c.login("trader", "trader1");
            UserConfigurationResponse<?> response = c.call(UserManagementDescriptor.GET_USER_ZIPPED_CONFIGS,
                UserConfigurationResponse.class, trader, UserConfigurationType.GRID_SET, List.of("My grid"));

            assertArrayEquals(grid.getCompressedConfiguration(),
                (byte[]) ((Map<?, ?>) response.getConfigurations()).get("My grid"));
        }
    }
}
