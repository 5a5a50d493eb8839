package obnerel.union.http.core;

public enum RequestType {
    //表单，默认
    Form,
    //要求返回JSON
    JSON,
    //multipart 上传 files
    FileUpload,
    //结果存到 downloadFilePath
    Download
}
