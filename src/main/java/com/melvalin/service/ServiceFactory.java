package com.melvalin.service;

import android.content.Context;

import com.melvalin.service.impl.prod.ProductionDealerService;

/**
 * {@link ServiceFactory} creates {@link DealerService} implementation
 * classes; the production implementation is used for every
 * implementation type.
 */
public class ServiceFactory {

    public static final int PRODUCTION = 1;

    private Context mContext;
    private int mImplType;

    public ServiceFactory(Context context, int implType) {
        mContext = context;
        mImplType = implType;
    }

    public DealerService createDealerService() {
        switch (mImplType) {
        default:
        // Use production implementation, if other undefined
        case PRODUCTION:
            return new ProductionDealerService();
        }
    }

}
