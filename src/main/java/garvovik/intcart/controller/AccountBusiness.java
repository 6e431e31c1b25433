package garvovik.intcart.controller;

import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Status;
import garvovik.intcart.model.account.User;
import garvovik.intcart.service.account.login.AutoLoginREST;
import garvovik.intcart.service.account.login.LoginParam;
import garvovik.intcart.service.account.login.LoginREST;
import garvovik.intcart.service.account.login.LogoutREST;
import garvovik.intcart.service.account.login.UserWrapper;
import garvovik.intcart.service.account.password.ForgotPasswordREST;
import garvovik.intcart.service.account.password.PasswordParam;
import garvovik.intcart.service.account.password.PatchPasswordREST;
import garvovik.intcart.service.account.password.PatchUsernameREST;
import garvovik.intcart.service.account.password.UsernameParam;
import garvovik.intcart.service.account.register.RegisterParam;
import garvovik.intcart.service.account.register.RegisterREST;
import garvovik.intcart.util.SharedPreferencesData;
import garvovik.intcart.util.tracking.TrackEvent;

/**
 * Static entry points for the account calls. Every successful login, auto-login or register stores
 * the user through setUp before the listener is told, so callbacks already find Status.user and
 * the saved token in place.
 */
public class AccountBusiness {

    /**
     * Responsavel por realizar o login e chamar a trakincg de login
     *
     * @param loginParam Objeto com o resto da requisição de login
     * @param listener   interface de Callback para new threads
     */
    public static void login(LoginParam loginParam, final BusinessBackendListenerI<User> listener) {
        new LoginREST().execute(loginParam, new ServiceListener<UserWrapper>(listener) {
            @Override
            public void onSuccessUi(UserWrapper customerWrapper) {

                // This must run before ListenerUtil.success, or the listener would still see the
                // previous Status.user and token.
                setUp(customerWrapper.getCustomer());

                TrackEvent.login();

                ListenerUtil.success(listener, customerWrapper.getCustomer());
                // Only the success path calls finish; failures are reported through
                // ListenerUtil.failure alone.
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }

    /**
     * Responsavel por realizar o login com o token salvo no SharedPreferences
     *
     * @param token    token de usuario
     * @param listener interface de Callback para new threads
     */
    public static void autoLogin(String token, final BusinessBackendListenerI<User> listener) {
        new AutoLoginREST().execute(token, new ServiceListener<UserWrapper>(listener) {
            @Override
            public void onSuccessUi(UserWrapper customerWrapper) {

                setUp(customerWrapper.getCustomer());

                TrackEvent.autologin();

                ListenerUtil.success(listener, customerWrapper.getCustomer());
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                // A rejected token is removed from SharedPreferences, so the next auto-login does
                // not try it again.
                SharedPreferencesData.setUserToken(null);
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }


    /**
     * Responsavel por realizar o registro com os dados digitados pelos usuário
     *
     * @param registerParam Objeto com o resto da requisição de registro
     * @param listener      interface de Callback para new threads
     */
    public static void register(RegisterParam registerParam, final BusinessBackendListenerI<User> listener) {
        new RegisterREST().execute(registerParam, new ServiceListener<UserWrapper>(listener) {
            @Override
            public void onSuccessUi(UserWrapper customerWrapper) {

                setUp(customerWrapper.getCustomer());

                TrackEvent.register();

                ListenerUtil.success(listener, customerWrapper.getCustomer());
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }

    /**
     * Responsavel por realizar o Logout, remover dados do usuário em memoria ram,
     * limpa o carrinho, e remover o oken do SharedPreference
     * Em caso de erro no logout, ignora a exceção e sai da conta do usuário
     */
    public static void logout() {
        // This runs first, while Status.user still holds the user who is leaving.
        TrackEvent.logout();

        // Local state is cleared before the server call, so the user is logged out locally even if
        // the request fails. The listener is null, so no result reaches the caller.
        Status.user = null;

        // limpar carrinho
        Status.cart.clean();

        // limpar sharered
        SharedPreferencesData.setUserToken(null);

        // executar service de log out
        new LogoutREST().execute(null, new ServiceListener<Void>(null) {
            // The success handler is empty. No failure handler is overridden here, so a failed
            // logout goes unnoticed.
            @Override
            public void onSuccessUi(Void object) { }
        });
    }

    /**
     * Responsavel por realizar o Logout no servidor, sem remover dados do usuário
     * nem limpar o carrinho
     * Em caso de erro no logout, ignora a exceção
     */
    public static void logoutNoRemove() {

        // executar service de log out
        new LogoutREST().execute(null, new ServiceListener<Void>(null) {
            // Only the server session ends. Status.user, the cart and the stored token stay as
            // they were.
            @Override
            public void onSuccessUi(Void object) { }
        });
    }


    /**
     * Responsavel por realizar o update do username
     *
     * @param param    Objeto com o restro do corpo da requisição, a principio o primeiro e segundo nome do Usuário
     * @param listener interface de Callback para new threads
     */
    public static void updateUsername(UsernameParam param, final BusinessBackendListenerI<Void> listener) {
        new PatchUsernameREST().execute(param, new ServiceListener<Void>(listener) {
            @Override
            public void onSuccessUi(Void object) {
                // The local name changes only after the server accepts it. Status.user must be set
                // when the response arrives.
                Status.user.setFirstName(param.getFirstName());
                Status.user.setLastName(param.getLastName());
                ListenerUtil.success(listener, object);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }

    /**
     * Responsavel por realizar o update da senha
     *
     * @param param    Objeto com o restro do corpo da requisição, a principio a nova senha  do usuário
     * @param listener interface de Callback para new threads
     */
    public static void updatePassword(PasswordParam param, final BusinessBackendListenerI<Void> listener) {
        new PatchPasswordREST().execute(param, new ServiceListener<Void>(listener) {
            @Override
            public void onSuccessUi(Void object) {
                ListenerUtil.success(listener, object);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }

    /**
     * Responsavel por realizar o reset na senha do usuário
     *
     * @param param    E-mail do usuário
     * @param listener interface de Callback para new threads
     */
    public static void forgotPassword(String param, final BusinessBackendListenerI<Void> listener) {
        new ForgotPasswordREST().execute(param, new ServiceListener<Void>(listener) {
            @Override
            public void onSuccessUi(Void object) {
                ListenerUtil.success(listener, object);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }


    /**
     * The user must be non-null. The token is persisted and the user is kept in memory as the
     * current session.
     */
    private static void setUp(User user) {
        SharedPreferencesData.setUserToken(user.getToken());
        Status.user = user;
    }

}
