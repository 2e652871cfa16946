/*
 * Serves as the base for post tags, collecting upload results per post and turning them into image
 * request entries. Each FilePostRsp added through addFileRsp is kept in call order, and
 * toImagePostReq maps such a list to ImagePostReq objects.
 */
package com.zenvomex.pregnant.base;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePostTag {
    /**
     * 文件上传结果描述
     */
    public static class FilePostRsp {
        public String local_path;//本地文件路径
        public String path;//外围路径
        public String domain;//外围域名
        public String hash;
        public String mime;//文件类型
    }

    /**
     * Starts empty for each instance, and getFilesRsp returns this same list, so changes made
     * through it show up here.
     */
    private List<FilePostRsp> file_post_rsps = new ArrayList<FilePostRsp>();

    public void addFileRsp(FilePostRsp rsp) {
        file_post_rsps.add(rsp);
    }

    public List<FilePostRsp> getFilesRsp() {
        return file_post_rsps;
    }

    /**
     * 文件请求描述
     */
   public static class ImagePostReq {
       /**
        * 文件所属域名
        */
       String domain;

       /**
        * 文件路径
        */
       String path;

       /**
        * 文件类型
        */
       String mime;
   }

    /**
     * Copies path, mime and domain one-for-one and drops local_path and hash. The output keeps the
     * input's order and size, an empty list gives an empty list, and a null list throws
     * NullPointerException at the loop.
     */
    public static List<ImagePostReq> toImagePostReq(List<BasePostTag.FilePostRsp> files_rsp) {
        List<ImagePostReq> images = new ArrayList<ImagePostReq>();
        for (BasePostTag.FilePostRsp file_rsp : files_rsp) {
            BasePostTag.ImagePostReq image = new BasePostTag.ImagePostReq();
            image.path = file_rsp.path;
            image.mime = file_rsp.mime;
            image.domain = file_rsp.domain;
            images.add(image);
        }
        return images;
    }
}
