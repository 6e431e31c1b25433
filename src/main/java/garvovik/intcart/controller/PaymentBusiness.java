package garvovik.intcart.controller;

import java.util.List;

import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.model.checkout.Payment;
import garvovik.intcart.service.payment.AddPaymentREST;
import garvovik.intcart.service.payment.DeletePaymentREST;
import garvovik.intcart.service.payment.PaymentParam;
import garvovik.intcart.service.payment.PaymentREST;

/**
 * Classe responsável pela execução dos serviços para adicionar, excluir e recuperar as formas de pagamento.
 */
public class PaymentBusiness {

    /**
     * Executa o serviço para recuperar todas as formas de pagamento cadastradas.
     * @param listener
     */
    public static void getPayments(final BusinessBackendListenerI<List<Payment>> listener) {
        // The request sends a null parameter, and the listener gets the returned list unchanged.
        new PaymentREST().execute(null, new ServiceListener < List<Payment>>(listener) {

            @Override
            public void onSuccessUi(List<Payment> object) {
                ListenerUtil.success(listener, object);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure failure) {
                ListenerUtil.failure(listener, failure);
            }
        });
    }

    /**
     * Serviço para deletar uma forma de pagamento.
     * @param id
     */
    public static void deletePayment(String id){
        // There is no listener, so the caller gets neither a result nor a failure, and success
        // does nothing.
        new DeletePaymentREST().execute(id, new ServiceListener<Void>(null) {
            @Override
            public void onSuccessUi(Void object) {
            }
        });
    }

    /**
     * Serviço adiciona uma nova forma de pagamento.
     * @param paymentParam
     * @param listener
     */
    public static void addPayment(PaymentParam paymentParam, final BusinessBackendListenerI<List<Payment>> listener) {
        // The listener receives the payment list that the service returns, not the added entry
        // alone.
        new AddPaymentREST().execute(paymentParam, new ServiceListener<List<Payment>>(listener) {

            @Override
            public void onSuccessUi(List<Payment> payments) {
                ListenerUtil.success(listener, payments);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure failure) {
                ListenerUtil.failure(listener, failure);
            }
        });
    }

}
