/*
 * Persists a scanned result and reads it back through six ORMLite DAOs, which the constructor
 * fetches from the shared DatabaseHelper. saveHistory writes the history entry and then the
 * response model together with its nanogrid, product, decode record and decode infos. It stamps
 * the response model's id onto the product, decode record and decode infos so the lookup methods
 * can find them by that one id. Reads and deletes log any SQLException and return null, an empty
 * list or false rather than throwing.
 */
package app.history;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.DecodeInfo;
import com.selvara.okhttp.nanogrid.model.DecodeRecord;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.util.RLog;

import db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class HistoryStore {
    private static final String logTag = "a";
    private Dao modelDao = null;//扫码记录
    private Dao nanogridDao = null;
    private Dao productDao = null;
    private Dao historyDao = null;//扫码记录
    private Dao decodeRecordDao = null;
    private Dao decodeInfoDao = null;
    /**
     * The DAOs are fetched in order inside one try, so if one lookup throws, that DAO and every
     * one after it stay null and only a log line records it.
     */
    public HistoryStore() {
        DatabaseHelper databaseHelper = S2iClientManager.getInstance().getDatabaseHelper();
        try {
            modelDao = databaseHelper.getDecoderResponseDao();
            nanogridDao = databaseHelper.getNanogridDao();
            productDao = databaseHelper.getProductDao();
            historyDao = databaseHelper.getHistoryDao();
            decodeRecordDao = databaseHelper.getDecodeRecordDao();
            decodeInfoDao = databaseHelper.getDecodeInfoDao();
            RLog.i("ormLite", "decodeRecordDao=" + decodeRecordDao);
        } catch (Exception e) {
            RLog.e(logTag, "S2iHistoryPresenter exception " + e.getMessage());
        }
    }
    ///保存历史记录到数据库
    public void saveHistory(S2iShowHistoryDto history, NanogridDecodersResponseModel responseModel) {
        try {
            if (historyDao != null && history != null) {
                historyDao.createIfNotExists(history);
            }
            // modelDao, nanogridDao and productDao are used without a null check; if one is null,
            // the NullPointerException is caught below and the remaining parts are not saved.
            if (responseModel != null) {
                modelDao.createIfNotExists(responseModel);
            }
            if (responseModel != null && responseModel.getNanogrid() != null) {
                nanogridDao.createIfNotExists(responseModel.getNanogrid());
            }
            if (responseModel != null && responseModel.getNanogrid() != null && responseModel.getNanogrid().getNanogridProduct() != null) {
                RLog.i(logTag, "保存历史记录NanogridProduct=" + responseModel.getNanogrid().getNanogridProduct().getId());
                NanogridProduct nanogridProduct = responseModel.getNanogrid().getNanogridProduct();
                // The product takes the response model's id in place of its own, so
                // getProductById(responseModel.getId()) finds it later.
                nanogridProduct.setId(responseModel.getId());
                productDao.createIfNotExists(nanogridProduct);
            }
            if (responseModel != null && decodeRecordDao != null && responseModel.getDecodeRecord() != null) {
                // Links the record to its response model; getDecodeRecordById queries this link
                // through the NanoGridDecoterId column.
                responseModel.getDecodeRecord().setNanogridDecoderId(responseModel.getId());
                RLog.i(logTag, "保存历史记录decodeRecordDao" + responseModel.getId() + responseModel.getDecodeRecord().getDecodeInfos());
                decodeRecordDao.createIfNotExists(responseModel.getDecodeRecord());
            }
            if (responseModel != null && decodeInfoDao != null && responseModel.getDecodeRecord() != null && responseModel.getDecodeRecord().getDecodeInfos() != null && responseModel.getDecodeRecord().getDecodeInfos().size() > 0) {
                for (int i = 0; i < responseModel.getDecodeRecord().getDecodeInfos().size(); i++) {
                    DecodeInfo decodeInfo = responseModel.getDecodeRecord().getDecodeInfos().get(i);
                    // Every decode info gets the response model's id as its record id, overwriting
                    // whatever it held.
                    decodeInfo.setRecordId(responseModel.getId());
                    RLog.i(logTag, "保存历史记录DecodeInfosDto" + decodeInfo.getId());
                    decodeInfoDao.createIfNotExists(decodeInfo);
                }
            }
        } catch (NullPointerException | SQLException e) {
            RLog.e(logTag, "保存数据库出错 " + e.getMessage());
        }
    }
    /**
     * Returns the first decode record whose NanoGridDecoterId equals the given id, or null when
     * none matches or the query fails.
     */
    public DecodeRecord getDecodeRecordById(int id) {
        QueryBuilder builder = decodeRecordDao.queryBuilder();
        DecodeRecord recordDto = null;
        try {
            builder.where().eq("NanoGridDecoterId", id);
            recordDto = (DecodeRecord) decodeRecordDao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            RLog.e(logTag, "getDecodeRecordById exception " + e.getMessage());
        }
        RLog.i(logTag, "查询单条decodeRecordDto=" + recordDto);
        return recordDto;
    }

    ///查询历史记录
    public NanogridDecodersResponseModel getHistoryNanogridById(int id) {
        QueryBuilder builder = modelDao.queryBuilder();
        NanogridDecodersResponseModel responseModel = null;
        try {
            builder.where().eq("id", id);
            responseModel = (NanogridDecodersResponseModel) modelDao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            RLog.e(logTag, "getHistoryNanogridById exception " + e.getMessage());
        }
        return responseModel;
    }

    public NanogridProduct getProductById(int id) {
        QueryBuilder builder = productDao.queryBuilder();
        NanogridProduct nanogridProduct = null;
        try {
            builder.where().eq("id", id);
            nanogridProduct = (NanogridProduct) productDao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            RLog.e(logTag, "getProductById exception " + e.getMessage());
        }
        RLog.i(logTag, "查询单条NanogridProductDto=" + nanogridProduct + " id=" + id);
        return nanogridProduct;
    }

    /**
     * Writes every field of the given history entry back to its row by id; a failure is only
     * logged.
     */
    public void updateHistory(S2iShowHistoryDto history) {
        try {
            historyDao.update(history);
        } catch (SQLException e) {
            RLog.e(logTag, "update history fail" + e.getMessage());
        }
    }

    /// 获取所有历史记录
    public List getAllHistoryData() {
        List allHistory = new ArrayList();
        QueryBuilder builder = historyDao.queryBuilder();
        builder.orderBy("id", false);
        try {
            allHistory = historyDao.query(builder.prepare());
        } catch (SQLException e) {
            RLog.e(logTag, "getAllHistoryData exception " + e.getMessage());
        }
        RLog.i(logTag, "getAllDecodeInfos=" + allHistory.size());
        return allHistory;
    }

    /// 删除历史记录
    public boolean deleteHistoryById(S2iShowHistoryDto dto) {
        DeleteBuilder decoderDeleteBuilder = modelDao.deleteBuilder();
        try {
            if (historyDao.delete(dto) > 0) {
                decoderDeleteBuilder.where().eq("id", dto.getNanoGridId());
                if (modelDao.delete(decoderDeleteBuilder.prepare()) > 0) {
                    return true;
                }
            }
        } catch (SQLException e) {
            RLog.e(logTag, "delHistoryDataById exception " + e.getMessage());
        }

        return false;
    }

    /**
     * Returns every decode info whose NanoId column equals the argument; a failed query leaves the
     * empty list, so callers never receive null.
     */
    public List getDecodeInfosByNanoId(int nanogridid) {
        List decodeInfoDtos = new ArrayList();
        try {
            QueryBuilder builder = decodeInfoDao.queryBuilder();
            builder.where().eq("NanoId", nanogridid);
            decodeInfoDtos = decodeInfoDao.query(builder.prepare());
        } catch (SQLException e) {
            RLog.e(logTag, "getAllDecodeInfos exception " + e.getMessage());
        }
        RLog.i(logTag, "getAllDecodeInfos=" + decodeInfoDtos.size() + " id=" + nanogridid);
        return decodeInfoDtos;
    }
}
