/*
 * Registers the two game-score methods of UserMediaManagementService on one descriptor instance
 * under code 0x30: a read by UserKey and GameType, and an update taking a single GameScore.
 */
package com.fenvetro.tos.invoker.beans;

import com.fenvetro.tos.data.GameScore;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.GameType;
import com.fenvetro.tos.invoker.BeanDescriptor;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.media.UserMediaManagementService;

public class UserMediaManagementDescriptor extends BeanDescriptor {

    /** Instance of {@link UserMediaManagementDescriptor}. */
    public static final UserMediaManagementDescriptor INSTANCE = new UserMediaManagementDescriptor();

    public static final BeanMethod GET_GAME_SCORES = INSTANCE.addMethod(
        "getGameScores", UserKey.class, GameType.class);
    public static final BeanMethod UPDATE_GAME_SCORE = INSTANCE.addMethod(
        "updateGameScore", GameScore.class);

    private UserMediaManagementDescriptor() {
        // This constructor also passes the service's fully qualified name, taken from getName(),
        // so the name follows the class if it is renamed or moved.
        super(0x30, UserMediaManagementService.class.getName(), UserMediaManagementService.class);
    }
}
