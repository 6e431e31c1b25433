package garvovik.intcart.controller;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceAsyncListener;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.database.dao.CategoryDao;
import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.model.supermarket.category.ChildrenCategory;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.category.CategoryFake;
import garvovik.intcart.service.category.CategoryTreeREST;
import garvovik.intcart.service.category.PreviousCategoryREST;
import garvovik.intcart.service.product.ProductResponse;
import garvovik.intcart.service.product.param.ProductParam;

/**
 * Esta classe faz a execução dos serviços que obtém os valores sobre categorias dos itens, e armazena estes valores no bd.
 */
public class CategoryBusiness {

    /**
     * Dao de categoria
     */
    private static CategoryDao categoryDao = new CategoryDao();

    /**
     * Faz a requisição ao rest service, para buscar a árvore de categorias, armazena a árvore no banco local e,
     * armazena somente o primeiro nível da árvore na variável de classe
     * @param supplierId Id do supplier logado.
     * @param listener
     */
    public static void retrieveCategoryTree(String supplierId, final BusinessBackendListenerI<List<Category>> listener) {
        // The built list is a field so the background step can fill it and onSuccessUi can later
        // hand it to the listener.
        new CategoryTreeREST().execute(supplierId, new ServiceAsyncListener<List<CategoryFake>>(listener) {
            private List<Category> listCategory = new ArrayList<>();

            @Override
            public List<CategoryFake> onSuccessBackground(List<CategoryFake> categoryFake, Boolean isCached) throws SQLException {
                // A null tree is reported as a failure and returned as null, so onSuccessUi sends
                // no success for it.
                if (categoryFake == null) {
                    onFailure(new Failure());
                } else {
                    // A root "Shop" category is made whose id and parent are both
                    // Config.SUPPLIER_ID. It is added after its descendants, because
                    // extratCategory appends those to listCategory first.
                    Category supplierCategory = new Category();
                    String categoryId = Config.SUPPLIER_ID;
                    supplierCategory.setCategoryId(categoryId);
                    supplierCategory.setName("Shop");
                    supplierCategory.setParent(categoryId);
                    supplierCategory.setChildren(extratCategory(categoryId, categoryFake, listCategory));
                    listCategory.add(supplierCategory);

                    // A cached response is not written again, but the list below is still read
                    // back from the database.
                    if (!isCached)
                        categoryDao.createOrUpdate(listCategory);

                    // The listener gets this database result for the root id, not the flat list
                    // built above.
                    listCategory = categoryDao.getChildren(categoryId);
                }
                return categoryFake;
            }

            @Override
            public void onSuccessUi(List<CategoryFake> object) {
                if (object != null) {
                    ListenerUtil.success(listener, listCategory);
                    ListenerUtil.finish(listener);
                }
            }

            @Override
            public void onFailure(Failure failure) {
                ListenerUtil.failure(listener, failure);
            }
        });
    }

    /**
     * Serviço que recupera os itens de pedidos passados de um cliente
     * @param productParam
     * @param listener
     */
    public static void previousOrdersCategory(ProductParam productParam, final BusinessBackendListenerI<List<Product>> listener) {
        new PreviousCategoryREST().execute(productParam, new ServiceListener<ProductResponse>(listener) {
            @Override
            public void onSuccessUi(ProductResponse object) {
                ListenerUtil.success(listener, object.getProducts() != null ? object.getProducts() : new ArrayList<>());
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure failure) {
                ListenerUtil.failure(listener, failure);
            }
        });
    }

    /**
     * Método recursivo que armazena a árvore categorias retornada pelo rest service, no bd local
     * @param parent
     * @param listFake
     * @param listCategory
     * @return
     */
    private static List<ChildrenCategory> extratCategory(String parent, List<CategoryFake> listFake, List<Category> listCategory) {
        // Recursive. Every category in the subtree is appended to listCategory, children before
        // their parent, and only the direct children of parent are returned. Ids get the suffix
        // "-" + Config.SUPPLIER_ID, so source id 12 with supplier 7 becomes "12-7". Sort is the
        // position among siblings, starting at 0.
        List<ChildrenCategory> children = new ArrayList<>();
        Category category;
        int i = 0;
        for (CategoryFake fake : listFake) {
            children.add(new ChildrenCategory(fake.getIdCategory() + "-" + Config.SUPPLIER_ID));
            category = new Category();
            category.setCategoryId(fake.getIdCategory() + "-" + Config.SUPPLIER_ID);
            category.setName(fake.getName());
            category.setTotalItemCount(fake.getTotalItemCount());
            category.setParent(parent);
            category.setSort(i);

            // Null children stay null, while an empty list from the service gives an empty list.
            if (fake.getChildren() != null)
                category.setChildren(extratCategory(category.getCategoryId(), fake.getChildren(), listCategory));
            else
                category.setChildren(null);

            listCategory.add(category);
            i++;
        }
        return children;
    }

}
